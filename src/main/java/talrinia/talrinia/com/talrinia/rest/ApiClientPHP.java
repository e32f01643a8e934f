/*
 * Builds and caches the Retrofit instance used for the backend, with a Gson converter that parses
 * ZonedDateTime and an OkHttp client whose interceptor adds headers. Whether the client gets the
 * bearer header and TokenAuthenticator is fixed when it is built, by whether an access token is
 * stored at that moment. TokenAuthenticator calls getClient(true) after storing or clearing
 * tokens, so the rebuilt client matches the current token state.
 */
package talrinia.talrinia.com.talrinia.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientPHP {

    /**
     * Cached instance; getClient replaces it when it is null or when a rebuild is requested.
     */
    public static Retrofit retrofit;


    public static synchronized Retrofit getClient(boolean flushRefreshToken) {
        // Passing true always rebuilds, creating a new OkHttpClient and interceptor from the
        // current token state; false reuses the cache.
        if (retrofit == null || flushRefreshToken) {
            retrofit = null;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeJsonSerializated());
            Gson gson = gsonBuilder.create();
            retrofit = new Retrofit.Builder()
                    .client(getOkHttpClient())
                    .baseUrl(MyApplication.getAppContext().getString(R.string.url_php))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }

    public static OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                ;
        // The token is checked once here, but the lambda below reads it again on every request. A
        // changed token therefore reaches the header without a rebuild, and only switching between
        // having and not having a token needs one.
        if (Utilities.getAccessToken() != null) {
            // The authenticator is installed only on this branch, so a client built without a
            // token never attempts a refresh on a 401.
            builder.authenticator(new TokenAuthenticator());
            builder.addInterceptor(chain -> {
                Request request = chain.request();

                Request newRequest = request.newBuilder()
                        .addHeader("Authorization", "Bearer " + Utilities.getAccessToken())
                        .addHeader("Content-Type", "application/json")
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                return chain.proceed(newRequest);
            });
        } else {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                Request newRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                return chain.proceed(newRequest);
            });
        }

        return builder.build();
    }
}
