package talrinia.talrinia.com.talrinia.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTalriniaActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Accounts made through the backend's endpoints, and the app's way from its login to the profile screens. */
final class AccountFlow {

    static final String PASSWORD = "clave1234";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private AccountFlow() {
    }

    /** Registers a new user with a new e-mail; the e-mail. */
    static String register(String firstName) throws IOException {
        String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        body.addProperty("firstName", firstName);
        body.addProperty("lastName", "Prueba");
        call("POST", "register", body, null);
        return email;
    }

    /** The backend's JSON answer to a request, with the bearer token when one is given. */
    static JsonObject call(String method, String path, JsonObject body, String token) throws IOException {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:8089/" + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.get("application/json"), body.toString()));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Signs in on the app's login screen; the screen, once it started the next one (Home) or showed an alert. */
    static LoginTalriniaActivity login(String email, String password) {
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null) shown.dismiss();
        LoginTalriniaActivity login = Robolectric.buildActivity(LoginTalriniaActivity.class).setup().get();
        while (started(login) != null) {
            pending = null;   // what earlier screens started is not this login's
        }
        login.editTextEmail.setText(email);
        login.editTextPassword.setText(password);
        login.buttonLogin.performClick();
        Host.waitFor(() -> started(login) != null || alert() != null);
        return login;
    }

    /** Signs in on the login screen, which then starts Home (left unopened). */
    static void signIn(String email) {
        LoginTalriniaActivity login = login(email, PASSWORD);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        pending = null;
    }

    /** Signs in and follows the app to Home, then the drawer's profile entry to the own profile, loaded. */
    static ProfileSelfActivity openOwnProfile(String email) {
        HomeActivity home = next(login(email, PASSWORD), HomeActivity.class);
        Host.waitFor(() -> home.menuDrawerView.linearLayoutUserData.getVisibility() == View.VISIBLE);
        home.menuDrawerView.linearLayoutProfile.performClick();
        ProfileSelfActivity profile = next(home, ProfileSelfActivity.class);
        Host.waitFor(() -> profile.coordinatorLayoutContainer.getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Signs in, opens the own profile and its settings icon. */
    static EditProfileActivity openSettings(String email) {
        ProfileSelfActivity profile = openOwnProfile(email);
        profile.imageViewToolbarSettings.performClick();
        return next(profile, EditProfileActivity.class);
    }

    /** Waits for the next screen the app starts and opens it, checking that it is cls. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Host.waitFor(() -> started(from) != null);
        Intent intent = pending;
        pending = null;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Started screens are recorded app-wide; the one found by started() and not yet opened. */
    private static Intent pending;

    /** The next screen started, skipping the permission requests (they name no screen); null if none. */
    static Intent started(Activity from) {
        while (pending == null) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) return null;
            if (intent.getComponent() != null) pending = intent;
        }
        return pending;
    }

    /** The message of the alert shown last, or null when none shows. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.materialTextView_Message);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    /** Presses the positive button of the alert shown last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_Positive).performClick();
    }
}
