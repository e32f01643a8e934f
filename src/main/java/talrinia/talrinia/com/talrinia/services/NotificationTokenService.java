/*
 * Keeps the server's copy of this device's push notification token current, then stops itself. On
 * creation it checks for Google Play services, fetches the token from FirebaseMessaging
 * asynchronously and compares it with the token stored through Utilities. A start intent may also
 * carry a token directly in its extras. Only a token that differs from the stored one reaches
 * wsCreateNotificationToken, whose success stores it so later runs skip the call. Each branch of
 * the onCreate and web-service paths ends with stopSelf.
 */
package talrinia.talrinia.com.talrinia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import talrinia.talrinia.com.talrinia.modelo.server.PushNotificationToken;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationTokenService extends Service
{

    //region SERVICE


    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN ONCREATE. " + Utilities.getFechaLocal() + " " + Utilities.getHoraLocal());

        // Without Play services there is no FirebaseMessaging token to fetch, so the service ends
        // at once.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS)
        {
            Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN. No tiene servicios de Google Play.");
            stopSelf();
        }
        else
        {
            // getToken is asynchronous, so onCreate returns before the listener runs; the service
            // stays alive until a listener branch or the web-service callback calls stopSelf.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task ->
                    {
                        try
                        {
                            // getResult throws if the task failed or was cancelled; the catch
                            // below records that and stops the service.
                            String notificationToken = task.getResult();
                            // The stored token is the one onResponse saved with
                            // putNotificationToken, so an equal token means there is nothing new
                            // to send.
                            if (!Utilities.getNotificationToken().equals(notificationToken))
                            {
                                Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN. Nuevo Token. Llamamos al Web Service.");
                                wsCreateNotificationToken(notificationToken);
                            }
                            else
                            {
                                Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN. Token ya registrado.");
                                stopSelf();
                            }
                        }
                        catch (Exception ex)
                        {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN Exception " + ex.getMessage());
                            stopSelf();
                        }
                    });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A token handed over by MyFirebaseMessagingService.onNewToken is saved without asking
        // FirebaseMessaging for it again.
        String notificationToken = intent != null ? intent.getStringExtra("notificationToken") : null;
        // Runs after onCreate for each start; a null intent, as on a sticky restart, a missing
        // extra or an already stored token sends nothing.
        if (notificationToken != null && !Utilities.getNotificationToken().equals(notificationToken))
        {
            wsCreateNotificationToken(notificationToken);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Used only in case of bound services.
        return null;
    }

    //endregion SERVICE

    //region METHODS

    public void wsCreateNotificationToken(final String notificationToken)
    {
        // The request body wraps only the token; Retrofit runs the call in the background and
        // delivers these callbacks on the main thread on Android.
        ApiClientPHP.getClient(true).create(APIInterfacePHP.class).savePushNotificationToken(new PushNotificationToken(notificationToken)).enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    // The token is stored only on an HTTP success, so after a rejected or failed
                    // upload the next start finds a difference again and retries.
                    Utilities.putNotificationToken(notificationToken);
                    Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN. Se ha creado o actualizado correctamente el notification token.");
                }
                else
                {
                    Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN. No se ha podido crear o actualizar el notification token.");
                }

                // stopSelf() without a start id stops the service even if more start requests
                // arrived meanwhile.
                stopSelf();
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t)
            {
                Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN. No se ha podido crear o actualizar el notification token.");
                stopSelf();
            }
        });
    }

    //endregion METHODS

    //region ON DESTROY

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("TALRINIA-LOG", "SERVICE NOTIFICATION TOKEN ON DESTROY. " + Utilities.getFechaLocal() + " " + Utilities.getHoraLocal());
    }

    //endregion ON DESTROY
}
