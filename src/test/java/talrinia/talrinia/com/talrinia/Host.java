package talrinia.talrinia.com.talrinia;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the device does for the app before and around it, in one place for the start and the tests:
 * the manifest's content providers (Robolectric starts none) and the backend stand-in on 127.0.0.1.
 */
public final class Host {

    private Host() {
    }

    public static Backend start() throws Exception {
        // Android's VM names itself Dalvik; Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "talrinia.talrinia.com.talrinia.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "talrinia.talrinia.com.talrinia.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "talrinia.talrinia.com.talrinia.com.squareup.picasso");
        // No Google Play services app: Facebook's advertising-id lookup finds no service instead of waiting for one
        // forever on a thread of AsyncTask's pool (a few app starts would use the pool up for the app's own tasks).
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return Backend.start();
    }

    /** Billing paid or unpaid: sets the Stripe stand-in's private flag, which nothing outside the tests sets. */
    public static void setStripePaid(boolean paid) {
        try {
            java.lang.reflect.Field flag = com.stripe.android.Stripe.class.getDeclaredField("paid");
            flag.setAccessible(true);
            flag.setBoolean(null, paid);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (answers of the backend arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
