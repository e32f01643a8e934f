/*
 * Answers 401 responses for the shared OkHttp client by refreshing the access token and returning
 * the request to retry, or null to give up. It places the refresh token in the access-token slot
 * so the normal interceptor sends it to refresh-token. On success it stores the new token; on any
 * failure it clears both tokens. Either way it rebuilds the Retrofit client.
 */
package talrinia.talrinia.com.talrinia.rest;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.ui.login.model.ResponseBodyAuthenticate;
import talrinia.talrinia.com.talrinia.util.Utilities;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {

    /**
     * Marks the thread running the refresh call. OkHttp runs execute() and its authenticator on
     * the caller's thread, so a 401 from refresh-token comes back here on that same thread.
     */
    private static final ThreadLocal<Boolean> REFRESHING = new ThreadLocal<>();

    @Override
    public Request authenticate(@Nullable Route route, @NonNull Response response) {
        // Returning null makes OkHttp deliver the 401 unchanged, which ends the refresh call
        // instead of recursing into another refresh.
        if (Boolean.TRUE.equals(REFRESHING.get())) {
            return null;
        }
        // One refresh at a time. A request that failed while another refreshed (it went out with
        // the old token, or with the refresh token that stands in its slot meanwhile) is repeated
        // with the new token instead of refreshing again.
        synchronized (TokenAuthenticator.class) {
            String accessToken = Utilities.getAccessToken();
            // For example, if the request went out with Bearer A and another thread has since
            // stored B, the headers differ, so the request is retried with B and no refresh
            // happens.
            if (accessToken != null && !("Bearer " + accessToken).equals(response.request().header("Authorization"))) {
                return response.request().newBuilder().header("Authorization", "Bearer " + accessToken).build();
            }
            try {
                Log.d("TALRINIA-LOG", "Entra en el método que se encarga de refrescar el token de acceso");
                // This must happen before the call: refresh-token takes no argument, and the
                // interceptor reads the access-token slot on each request.
                Utilities.putAccessToken(Utilities.getRefreshToken());
                REFRESHING.set(Boolean.TRUE);
                retrofit2.Response<ResponseBodyAuthenticate> refreshTokenResponse;
                try {
                    refreshTokenResponse = ApiClientPHP.getClient(false)
                            .create(APIInterfacePHP.class)
                            .refreshToken().execute();
                } finally {
                    REFRESHING.remove();
                }
                // An unsuccessful status or an empty body reaches the catch below through the
                // thrown exception.
                if (refreshTokenResponse.isSuccessful() && refreshTokenResponse.body() != null) {
                    Log.d("TALRINIA-LOG", "Refresh ok");
                    //Store new header token
                    Utilities.putAccessToken(refreshTokenResponse.body().getAccessToken());
                    //Instance a new client
                    ApiClientPHP.getClient(true)
                            .create(APIInterfacePHP.class);
                    //Replace request header token and repeat
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + refreshTokenResponse.body().getAccessToken())
                            .build();
                } else {
                    throw new Exception("Refresh Token error o caducado:" + response.code());
                }
            } catch (Exception e) {
                // Clearing both tokens and then rebuilding yields a client with no Authorization
                // header and no authenticator, so later 401s are not retried.
                Utilities.putAccessToken(null);
                Utilities.putRefreshToken(null);
                ApiClientPHP.getClient(true)
                        .create(APIInterfacePHP.class);
                Log.d("TALRINIA-LOG", "Error al refrescar el token o token caducado: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }
    }
}
