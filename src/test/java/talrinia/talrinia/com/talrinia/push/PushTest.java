/*
 * Plays the push server against the app's messaging service. Each push call builds a RemoteMessage
 * from key-value pairs and hands it to a fresh MyFirebaseMessagingService. The notifications it
 * posts are then read back from the shadow NotificationManager, down to the intent each tap would
 * fire. The chat and token tests also register and sign in users through the backend's REST
 * endpoints, using call, register and signIn. Users made by one run do not clash with earlier
 * ones, because IDS makes every email and token distinct.
 */
package talrinia.talrinia.com.talrinia.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicLong;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.MyFirebaseMessagingService;
import talrinia.talrinia.com.talrinia.services.NotificationTokenService;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatActivity;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatListActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A run plays the push server: it hands the app's messaging service what Firebase would deliver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Seeded from the clock so emails and tokens differ across runs; incrementAndGet gives each
     * use in a run a new number.
     */
    private static final AtomicLong IDS = new AtomicLong(System.nanoTime() % 1_000_000);
    private Backend backend;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        // Reads notifications through Robolectric's shadow of the application's
        // NotificationManager.
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /** With no screen open, a rent request is posted on its channel; tapping it opens that rent. */
    @Test
    public void rentRequestedInBackgroundPostsItsNotification() {
        push("type", "type_rent_requested", "rentId", "4711", "rentStatus", "REQUESTED", "productName", "Vestido largo de fiesta",
                "lesserUsername", "Lucía", "imageProduct", "images/p1.jpg", "ownerUsername", "Marta");

        Host.waitFor(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Solicitudes de alquiler", shown.getChannelId());
        assertEquals("Tienes una solicitud de alquiler 🙌", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Habla con Lucía y confirma los detalles.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The large icon may be kept in the extras or on the notification itself, so either one
        // passes.
        assertTrue(shown.extras.containsKey(Notification.EXTRA_LARGE_ICON) || shown.getLargeIcon() != null);
        // The saved intent is what tapping the notification's PendingIntent would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(RentProcessActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(4711L, tap.getLongExtra("idRent", 0));
    }

    /** Every other type in the background: its channel and the screen its tap opens, or nothing. */
    @Test
    public void everyOtherTypeInBackground() {
        // Each row is the type, the rent id and the expected channel. The rent id also serves as
        // the notification id read back below.
        String[][] posted = {
                {"type_rent_canceled", "1", "Cancelación solicitud alquiler"},
                {"type_rent_rejected", "2", "Rechazo solicitud alquiler"},
                {"type_rent_accepted", "3", "Aceptación solicitud alquiler"},
                {"type_payment_successfull", "4", "Pagos de alquiler recibidos"},
                {"type_payment_successfull_lessee", "5", "Confirmación pago realizado"},
                {"type_rent_delivered", "6", "Alquiler en marcha"}};
        for (String[] type : posted) push("type", type[0], "rentId", type[1], "productName", "Bolso de mano");
        push("type", "type_new_message", "chatId", "7", "userId", "2", "username", "Marta", "message", "¿Qué talla usas?", "productName", "Bolso de mano");
        // The unread-chats type carries no data at all, and it is posted under the fixed id 999
        // checked below.
        push("type", "type_chat_without_answer");
        // These types must post nothing, which the final count confirms.
        for (String quiet : new String[]{"type_rent_returned", "type_rent_finalized", "type_rent_have_to_be_returned", "type_register_ok"}) {
            push("type", quiet, "rentId", "8");
        }

        // Six rent notifications plus the chat and unread ones: 8 in all.
        Host.waitFor(() -> notifications.size() == posted.length + 2);
        for (String[] type : posted) {
            Notification shown = notifications.getNotification(Integer.parseInt(type[1]));
            assertEquals(type[0], type[2], shown.getChannelId());
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(RentProcessActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(Long.parseLong(type[1]), tap.getLongExtra("idRent", 0));
        }
        Notification chat = notifications.getNotification(7);
        assertEquals("Chat", chat.getChannelId());
        assertEquals("Marta escribió sobre Bolso de mano", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ChatActivity.class.getName(), shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification unread = notifications.getNotification(999);
        assertEquals("Mensajes sin leer", unread.getChannelId());
        assertEquals(ChatListActivity.class.getName(), shadowOf(unread.contentIntent).getSavedIntent().getComponent().getClassName());
        // Still 8 after waiting, so none of the quiet types added a notification.
        assertEquals(posted.length + 2, notifications.size());
    }

    /**
     * A chat message in the background is a notification whose tap opens the chat; once it is open, the
     * next message of that chat goes to the screen (no notification), a message of another chat still
     * becomes one.
     */
    @Test
    public void chatMessageInForegroundReachesTheOpenChat() throws Exception {
        signIn(register());
        // A token for the demo user with id 2, who sends the chat messages from the other side.
        String marta = call("POST", "authenticate", "{\"username\":\"marta@example.com\",\"password\":\"marta1234\"}", null).get("accessToken").getAsString();
        // The signed-in new user opens a chat with user 2, and the returned id addresses both the
        // messages and the notification.
        long chatId = call("POST", "chats/2", "{}", Utilities.getAccessToken()).get("id").getAsLong();
        // The message is stored on the server before the push, so the opened chat can load it.
        call("POST", "messages/" + chatId, "{\"commentary\":\"Hola, ¿qué talla buscas?\"}", marta);
        push("type", "type_new_message", "chatId", String.valueOf(chatId), "userId", "2", "username", "Marta",
                "message", "Hola, ¿qué talla buscas?", "productName", "Vestido de cóctel negro");
        Host.waitFor(() -> notifications.size() == 1);

        // The chat notification's id is the chat id narrowed to int.
        Intent tap = shadowOf(notifications.getNotification((int) chatId).contentIntent).getSavedIntent();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        Host.waitFor(() -> shows(chat.recyclerViewChatMessages, "Hola, ¿qué talla buscas?"));
        // Clearing the list makes the later zero count about new notifications only.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();

        call("POST", "messages/" + chatId, "{\"commentary\":\"Te la dejo el sábado\"}", marta);
        push("type", "type_new_message", "chatId", String.valueOf(chatId), "userId", "2", "username", "Marta",
                "message", "Te la dejo el sábado", "productName", "Vestido de cóctel negro");
        Host.waitFor(() -> shows(chat.recyclerViewChatMessages, "Te la dejo el sábado"));
        // With that chat on screen, the message went into the list and no notification was posted.
        assertEquals(0, notifications.size());

        // An id 100000 higher names a chat that is not open, so this message must be posted again.
        push("type", "type_new_message", "chatId", String.valueOf(chatId + 100000), "userId", "1", "username", "Lucía",
                "message", "¿Sigue disponible?", "productName", "Bolso de mano");
        Host.waitFor(() -> notifications.size() == 1);
    }

    /** A new token is saved for the signed-in user (FirebaseMessaging.getToken is not to be had here). */
    @Test
    public void newTokenIsSavedForTheSignedInUser() throws Exception {
        long userId = signIn(register());
        String token = "device-" + IDS.incrementAndGet();
        // onNewToken is called directly with a made-up token, because no real token can be fetched
        // in this run.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken(token);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationTokenService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the token service is
        // created and started here by hand.
        Robolectric.buildService(NotificationTokenService.class, started).create().startCommand(0, 1);
        Host.waitFor(() -> token.equals(Utilities.getNotificationToken()));
        // The backend must hold a row that links the new user's id to exactly this token.
        assertTrue(backend.table("pushNotificationTokens").values().stream()
                .anyMatch(row -> row.get("userId").getAsLong() == userId && token.equals(row.get("token").getAsString())));
    }

    // ------------------------------------------------------------------ helpers

    private static void push(String... keyValues) {
        // Keys and values alternate in the arguments; an odd count makes the last key throw
        // ArrayIndexOutOfBoundsException.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // A fresh service handles each message and is destroyed afterwards. Idling the main looper
        // first lets work the handler posted to it run.
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        service.get().onMessageReceived(message.build());
        ShadowLooper.idleMainLooper();
        service.destroy();
    }

    /**
     * Only looks at rows currently laid out, and only at incoming-message text views.
     */
    private static boolean shows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView incoming = list.getChildAt(i).findViewById(R.id.textView_MessageIncomingText);
            if (incoming != null && text.contentEquals(incoming.getText())) return true;
        }
        return false;
    }

    private static String register() throws Exception {
        String email = "push" + IDS.incrementAndGet() + "@example.com";
        // The JSON is built by concatenation, which works here because the generated email has no
        // quotes or backslashes.
        call("POST", "register", "{\"email\":\"" + email + "\",\"password\":\"clave1234\",\"firstName\":\"Ana\",\"lastName\":\"Push\"}", null);
        return email;
    }

    /** Signs the app in with what the backend's authenticate answers, kept as the login keeps it (and the client made anew). */
    private static long signIn(String email) throws Exception {
        JsonObject tokens = call("POST", "authenticate", "{\"username\":\"" + email + "\",\"password\":\"clave1234\"}", null);
        Utilities.putAccessToken(tokens.get("accessToken").getAsString());
        Utilities.putRefreshToken(tokens.get("refreshToken").getAsString());
        // Rebuilds the API client so that later app calls carry the new tokens.
        ApiClientPHP.getClient(true);
        return tokens.get("userId").getAsLong();
    }

    /**
     * Any non-2xx answer fails the test with path, code and body. An empty body gives an empty
     * object, and a body that is not a JSON object throws.
     */
    private static JsonObject call(String method, String path, String json, String token) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + Backend.DEFAULT_PORT + "/" + path)
                .method(method, RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) throw new AssertionError(path + ": " + response.code() + " " + body);
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }
}
