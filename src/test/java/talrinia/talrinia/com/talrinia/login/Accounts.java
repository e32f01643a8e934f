package talrinia.talrinia.com.talrinia.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Accounts made through the backend's own endpoints, and the screens' next steps, for the tests of this area. */
final class Accounts {

    static final String PASSWORD = "clave1234";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Accounts() {
    }

    /** A new, unused e-mail. */
    static String email(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** POSTs body to the backend; the answer's JSON. */
    static JsonObject post(String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1:8089/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    static void register(String email, String firstName) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        body.addProperty("firstName", firstName);
        body.addProperty("lastName", "Prueba");
        post("register", body);
    }

    /** The tokens authenticate gives. */
    static JsonObject authenticate(String email) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", email);
        body.addProperty("password", PASSWORD);
        return post("authenticate", body);
    }

    /** Keeps the tokens where the login screen keeps them, and makes the client anew as it does. */
    static void keep(JsonObject tokens) {
        Utilities.putAccessToken(tokens.get("accessToken").getAsString());
        Utilities.putRefreshToken(tokens.get("refreshToken").getAsString());
        ApiClientPHP.getClient(true);
    }

    /** Opens the screen that from started last, checking that it is cls. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The message of the alert shown last, or null when the last dialog is no alert. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.materialTextView_Message);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }
}
