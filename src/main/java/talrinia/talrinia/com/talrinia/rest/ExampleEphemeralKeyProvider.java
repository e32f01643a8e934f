/*
 * Supplies Stripe's SDK with ephemeral keys by posting the requested API version to the backend
 * and passing back the key it returns. The call is enqueued on the shared client and runs
 * asynchronously. Every outcome ends in exactly one listener call: onKeyUpdate with the key
 * re-serialized to JSON, or onKeyUpdateFailure.
 */
package talrinia.talrinia.com.talrinia.rest;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;

import talrinia.talrinia.com.talrinia.modelo.server.ApiVersion;
import talrinia.talrinia.com.talrinia.modelo.server.StripeCustomerIdEphemeralKey;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExampleEphemeralKeyProvider implements EphemeralKeyProvider {

    @Override
    public void createEphemeralKey(@NonNull @Size(min = 4) String apiVersion,
                                   @NonNull EphemeralKeyUpdateListener keyUpdateListener) {
        // getClient(false) reuses the cached client, so the request carries whatever auth setup
        // was chosen when that client was built.
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class)
                .getStripeEphemeralKey(new ApiVersion(apiVersion))
                .enqueue(new Callback<StripeCustomerIdEphemeralKey>() {
                    @Override
                    public void onResponse(@NonNull Call<StripeCustomerIdEphemeralKey> call,
                                           @NonNull Response<StripeCustomerIdEphemeralKey> response) {

                        // A response is a success if the status code is 2xx
                        if (!response.isSuccessful() || response.body() == null) {
                            // On a non-2xx status, an empty body, or in onFailure,
                            // keyUpdateListener is told the key could not be loaded.
                            Log.d("Error","Error al cargar ephermeral key 0");
                            // Passes the real status, for example 500, or 200 when the status
                            // succeeded but the body was empty.
                            keyUpdateListener.onKeyUpdateFailure(response.code(),
                                    "Error al cargar ephermeral key");
                        } else {
                            Log.d("TALRINIA-LOG",response.body().toString());

                            // The listener takes the key as a raw JSON string, so the decoded
                            // object is turned back into JSON with a plain Gson, not the one that
                            // carries the ZonedDateTime adapter.
                            String rawKey = new Gson().toJson(response.body().getStripeEphemeralKey());
                            keyUpdateListener.onKeyUpdate(rawKey);
                            Log.d("Error","Exito al cargar ephermeral key");

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<StripeCustomerIdEphemeralKey> call,
                                          @NonNull Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        Log.d("Error","Error al cargar ephermeral key");
                        // A transport failure has no HTTP status, so 0 is passed; String.valueOf
                        // turns a null message into the text "null" rather than passing null.
                        keyUpdateListener.onKeyUpdateFailure(0, String.valueOf(error.getMessage()));
                    }
                });
    }
}
