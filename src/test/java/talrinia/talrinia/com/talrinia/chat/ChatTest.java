package talrinia.talrinia.com.talrinia.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.home.HomeScreen;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.MyFirebaseMessagingService;
import talrinia.talrinia.com.talrinia.ui.chat.model.ChatMessage;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatActivity;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatListActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The test's own HTTP client, apart from the app's, so each request carries only the token
     * passed to send.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Kept so tests can edit server data directly through backend.table(...), behind the app's
     * back.
     */
    private Backend backend;
    /**
     * Lucía's access token. She is on the other side of every chat opened here (products 1, 3 and
     * 6).
     */
    private String lucia;

    @Before
    public void setUp() throws Exception {
        // Must run before any call, since send talks to the backend this starts.
        backend = Host.start();
        // Lucía logs in over plain HTTP, not through the app, so the app's stored tokens stay
        // those of the user each test signs in.
        lucia = call("POST", "authenticate", "{\"username\":\"lucia@example.com\",\"password\":\"lucia1234\"}", null).get("accessToken").getAsString();
    }

    /**
     * Ana writes from the product's chat; Lucía (the owner) reads it and answers. Ana's list shows the chat
     * with one unread message; opened, it shows both messages (hers read); back in the list the mark is gone.
     */
    @Test
    public void oneWritesTheOtherSeesTheUnreadChatAndTheMessage() throws Exception {
        // The nanoTime suffix gives register an email it has not seen before.
        String ana = "Ana" + System.nanoTime();
        signIn(register(ana));
        ChatActivity chat = chatFromProduct(1);
        type(chat, "¿Está disponible el sábado?");
        // An outgoing line only shows once its progress bar is gone (see messages), that is, after
        // the server took the message.
        Host.waitFor(() -> messages(chat).contains("out: ¿Está disponible el sábado?"));
        long chatId = chat.chat.getId();

        // Lucía reads the chat through the API; the first element is Ana's message.
        JsonArray read = array("GET", "messages/" + chatId, null, lucia);
        assertEquals("¿Está disponible el sábado?", read.get(0).getAsJsonObject().get("commentary").getAsString());
        call("POST", "messages/" + chatId, "{\"commentary\":\"Sí, te la dejo\"}", lucia);

        ActivityController<ChatListActivity> list = chatList();
        View row = row(list.get(), "Lucía");
        assertEquals("Vestido largo de fiesta", text(row, R.id.textView_ProductName));
        assertEquals("Sí, te la dejo", text(row, R.id.textView_LastMessage));
        // The badge counts Lucía's answer, which Ana has not opened yet.
        assertEquals("1", text(row, R.id.textView_NumMessagesNotRead));

        row.performClick();
        // Paused as Android would when the chat opens on top, so resume() later runs the list's
        // refresh.
        list.pause();
        ChatActivity opened = open(list.get(), ChatActivity.class);
        // Ana's message shows "(leído)" because Lucía's GET of the messages marked it read.
        Host.waitFor(() -> messages(opened).equals(List.of("out: ¿Está disponible el sábado? (leído)", "in: Sí, te la dejo")));

        list.resume();
        // After resume the list reloads, and the badge is hidden because opening the chat read
        // Lucía's answer.
        Host.waitFor(() -> row(list.get(), "Lucía").findViewById(R.id.textView_NumMessagesNotRead).getVisibility() == View.GONE);
    }

    /** Hiding a chat from its menu leaves it out of that user's list only. */
    @Test
    public void hideChatFromTheMenu() throws Exception {
        String bea = "Bea" + System.nanoTime();
        signIn(register(bea));
        // The chat is created over HTTP with the token signIn stored, then given a message so it
        // shows in Bea's list.
        long chatId = call("POST", "chats/6", "{}", Utilities.getAccessToken()).get("id").getAsLong();
        call("POST", "messages/" + chatId, "{\"commentary\":\"Hola\"}", Utilities.getAccessToken());

        ActivityController<ChatListActivity> list = chatList();
        row(list.get(), "Lucía").performClick();
        list.pause();
        ChatActivity chat = open(list.get(), ChatActivity.class);
        menu(chat, R.id.delete_Chat);
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_Positive).performClick();
        // The screen closes only after the server has answered the delete.
        Host.waitFor(chat::isFinishing);
        assertEquals("El chat ha sido eliminado correctamente.", ShadowToast.getTextOfLatestToast());

        list.resume();
        // Bea's list is now empty, while Lucía's list still holds the chat: hiding touches only
        // the user who did it.
        Host.waitFor(() -> list.get().linearLayoutEmptyChats.getVisibility() == View.VISIBLE);
        assertTrue(ids(array("GET", "chats", null, lucia)).contains(chatId));
    }

    /** The chat's menu: "see product" opens the product; blocking the user leaves only the notice, unblocking brings the chat back. */
    @Test
    public void chatMenuShowsTheProductAndBlocksTheUser() throws Exception {
        signIn(register("Eva" + System.nanoTime()));
        ChatActivity chat = chatFromProduct(6);
        menu(chat, R.id.see_product);
        // Only the started intent is checked; the product screen itself is not built.
        assertEquals(ProductActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        menu(chat, R.id.block_User);
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_Positive).performClick();
        Host.waitFor(() -> chat.linearLayoutNoticeUserBlocked.getVisibility() == View.VISIBLE);
        // While the user is blocked, the conversation container is hidden and only the notice
        // shows.
        assertEquals(View.GONE, chat.constraintLayoutContainer.getVisibility());

        chat.textViewUnblockUser.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_Positive).performClick();
        Host.waitFor(() -> chat.constraintLayoutContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.linearLayoutNoticeUserBlocked.getVisibility());
    }

    /**
     * A photo picked from the gallery is sent and shown as an image message. (The camera's photo is read back
     * through the FileProvider's ParcelFileDescriptor, which Robolectric cannot close on Java 17 without
     * --add-opens java.base/java.io.)
     */
    @Test
    public void sendPhotoFromTheGallery() throws Exception {
        signIn(register("Carla" + System.nanoTime()));
        ChatActivity chat = chatFromProduct(3);

        // Option 1 of the attachment dialog is the gallery, as the ACTION_PICK assertion confirms.
        ShadowActivity.IntentForResult gallery = attach(chat, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        // A 40x30 JPEG written with the JVM's ImageIO is handed back as the gallery's result
        // through a file Uri.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Host.waitFor(() -> messages(chat).contains("out: [foto]"));
        JsonObject sent = array("GET", "messages/" + chat.chat.getId(), null, lucia).get(0).getAsJsonObject();
        assertTrue(sent.get("commentary").isJsonNull());
        // An image message is stored with no commentary and an imageUrl under images/.
        assertTrue(sent.get("imageUrl").getAsString().startsWith("images/"));
    }

    /**
     * A message announced by push while the list is open counts as unread on its row at once and moves its chat
     * above one with only a rent; while the chat is open, it shows in the chat.
     */
    @Test
    public void broadcastMessageShowsInTheOpenListAndChat() throws Exception {
        signIn(register("Dora" + System.nanoTime()));
        long chatId = call("POST", "chats/3", "{}", Utilities.getAccessToken()).get("id").getAsLong();
        call("POST", "messages/" + chatId, "{\"commentary\":\"¿Qué talla es?\"}", Utilities.getAccessToken());
        // Marta's dress: a rent asked an hour ago and no message yet.
        JsonPrimitive rentChatId = call("POST", "chats/2", "{}", Utilities.getAccessToken()).getAsJsonPrimitive("id");
        send("POST", "rents/requestRent", "{\"productId\":\"2\"}", Utilities.getAccessToken());
        // Backdating the rent by an hour makes "Una M", sent later, the newer activity, so Lucía's
        // chat must move above Marta's.
        backend.table("rents").values().stream().filter(r -> rentChatId.equals(r.get("chatId"))).findFirst().get()
                .addProperty("lastModifiedDate", Instant.now().minus(1, ChronoUnit.HOURS).toString());

        // Opened before Lucía writes, so the row can only change through the push.
        ActivityController<ChatListActivity> list = chatList();
        call("POST", "messages/" + chatId, "{\"commentary\":\"Una M\"}", lucia);
        // The message is stored on the server before the push announces it, as a real push would
        // follow it.
        push(chatId, "Una M");
        // Waits until the first row is Lucía's, which is the reordering the push must cause.
        Host.waitFor(() -> "Lucía".equals(text(list.get().recyclerViewChats.getChildAt(0), R.id.textView_OppositeUserName)));
        View row = row(list.get(), "Lucía");
        assertEquals("1", text(row, R.id.textView_NumMessagesNotRead));
        assertEquals("Una M", text(row, R.id.textView_LastMessage));

        row.performClick();
        list.pause();
        ChatActivity chat = open(list.get(), ChatActivity.class);
        Host.waitFor(() -> messages(chat).contains("in: Una M"));
        call("POST", "messages/" + chatId, "{\"commentary\":\"Y tengo la L\"}", lucia);
        push(chatId, "Y tengo la L");
        // With the chat open, the push adds the message to the chat itself.
        Host.waitFor(() -> messages(chat).contains("in: Y tengo la L"));
    }

    /** Days are the device's: at 23:50 and 00:30 in Madrid (22:50 and 23:30 UTC) two messages fall under two day headers. */
    @Test
    public void dayHeadersFollowTheDeviceTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in finally to keep it from leaking into
        // later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            signIn(register("Irene" + System.nanoTime()));
            long chatId = call("POST", "chats/3", "{}", Utilities.getAccessToken()).get("id").getAsLong();
            long asked = call("POST", "messages/" + chatId, "{\"commentary\":\"¿Me lo dejas mañana?\"}", Utilities.getAccessToken()).get("id").getAsLong();
            long answered = call("POST", "messages/" + chatId, "{\"commentary\":\"Sí, a primera hora\"}", lucia).get("id").getAsLong();
            // The timestamps are rewritten on the server. 22:50Z is 23:50 on 9 March in Madrid
            // (UTC+1), and 23:30Z is 00:30 on 10 March there. In UTC both would fall on 9 March
            // under one header.
            backend.table("messages").get(asked).addProperty("createdDate", "2024-03-09T22:50:00Z");
            backend.table("messages").get(answered).addProperty("createdDate", "2024-03-09T23:30:00Z");

            // The chat button of product 3 finds the same chat, now with both messages.
            ChatActivity chat = chatFromProduct(3);
            List<String> shown = new ArrayList<>();   // newest first, as the reversed list holds them
            for (ChatMessage message : chat.listChatMessages) shown.add(message.getSystemMessage() != null ? message.getSystemMessage() : message.getText());
            // In the reversed list each day's header comes after that day's messages: answer,
            // 10-03 header, question, 09-03 header.
            assertEquals(List.of("Sí, a primera hora", "10-03-2024", "¿Me lo dejas mañana?", "09-03-2024"), shown);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The chat is deleted on the server after it loaded but before its messages did: the screen tells so instead of loading forever. */
    @Test
    public void chatDeletedBeforeItsMessagesShowsTheError() throws Exception {
        signIn(register("Julia" + System.nanoTime()));
        long chatId = call("POST", "chats/3", "{}", Utilities.getAccessToken()).get("id").getAsLong();
        call("POST", "messages/" + chatId, "{\"commentary\":\"Hola\"}", Utilities.getAccessToken());

        ActivityController<ChatListActivity> list = chatList();
        row(list.get(), "Lucía").performClick();
        list.pause();
        // Resumed, the chat asks for itself; the answer waits on the (paused) main looper while the server deletes the chat.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list.get()).getNextStartedActivity()).create().start().resume().get();
        // The app's client, rebuilt by signIn's getClient(true), whose dispatcher shows when the
        // chat request is still on the wire.
        OkHttpClient app = (OkHttpClient) ApiClientPHP.getClient(false).callFactory();
        while (app.dispatcher().runningCallsCount() > 0) Thread.sleep(5);
        // Removed straight from the backend's table, so the next request for this chat fails.
        backend.table("chats").remove(chatId);

        Host.waitFor(() -> chat.withoutConexionView.linearLayoutLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, chat.withoutConexionView.linearLayoutWithoutConexion.getVisibility());
        assertEquals("Se ha producido un error al recuperar los mensajes del chat, por favor, vuelva a intentarlo más tarde.",
                chat.withoutConexionView.textViewWithoutConexion.getText().toString());
        assertEquals(View.GONE, chat.constraintLayoutContainer.getVisibility());
        // The options icon stays visible because the chat itself had loaded before the deletion.
        assertEquals(View.VISIBLE, chat.imageViewToolbarOptions.getVisibility());   // the chat itself had loaded
    }

    // ------------------------------------------------------------------ screens

    /** Home (from the start) -> drawer -> messages: the chat list, loaded. */
    private static ActivityController<ChatListActivity> chatList() {
        HomeActivity home = HomeScreen.open();
        // Waits until the drawer's profile has loaded before tapping Messages.
        Host.waitFor(() -> home.menuDrawerView.profile != null);
        home.menuDrawerView.linearLayoutMessages.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The wait below holds until
        // the no-connection view is hidden, that is, until the list has loaded.
        ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class, next).setup();
        Host.waitFor(() -> list.get().withoutConexionView.getVisibility() == View.GONE);
        return list;
    }

    /** The product's screen -> its chat button: the chat with the owner, loaded. */
    private static ChatActivity chatFromProduct(long productId) {
        // An ArrayList is passed because the extra is put as a Serializable list of ids.
        ArrayList<Long> ids = new ArrayList<>(List.of(productId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("listIdsProducts", ids).putExtra("idProductSelected", productId);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The chat button may be missing or hidden until the product has loaded.
        Host.waitFor(() -> product.findViewById(R.id.button_Chat) != null && product.findViewById(R.id.button_Chat).getVisibility() == View.VISIBLE);
        product.findViewById(R.id.button_Chat).performClick();
        // Peek, not get, so that open() can consume the same intent.
        Host.waitFor(() -> shadowOf(product).peekNextStartedActivity() != null);
        ChatActivity chat = open(product, ChatActivity.class);
        // The adapter is set once the chat's messages have loaded.
        Host.waitFor(() -> chat.recyclerViewChatMessages.getAdapter() != null);
        return chat;
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Consumes the intent the screen started; a missing one fails with "no screen opened".
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Opens the chat's options and picks the item. */
    private static void menu(ChatActivity chat, int item) {
        // The options icon appears only once the chat has loaded.
        Host.waitFor(() -> chat.imageViewToolbarOptions.getVisibility() == View.VISIBLE);
        chat.imageViewToolbarOptions.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not really shown under Robolectric, so its click listener is called
        // directly with the menu item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void type(ChatActivity chat, String text) {
        chat.messageInput.getInputEditText().setText(text);
        chat.messageInput.getButton().performClick();
    }

    /** Taps the input's attachment button and the dialog's option; the screen started for its result. */
    private static ShadowActivity.IntentForResult attach(ChatActivity chat, int option) {
        // Child 0 of the message input is its attachment button.
        chat.messageInput.getChildAt(0).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row's view comes from the list's adapter, because a clicked list needs a view for
        // the position.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    /** The list's row whose other user is name (waits for it). */
    private static View row(ChatListActivity list, String name) {
        // A one-element array lets the lambda hand the found row back out.
        View[] found = new View[1];
        Host.waitFor(() -> {
            RecyclerView rows = list.recyclerViewChats;
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Only rows currently laid out are searched; if several match, the last one wins.
                if (name.equals(text(rows.getChildAt(i), R.id.textView_OppositeUserName))) found[0] = rows.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The chat's messages as shown, oldest first: "in: text", "out: text (leído)", "out: [foto]" (once the server has them). */
    private static List<String> messages(ChatActivity chat) {
        RecyclerView list = chat.recyclerViewChatMessages;
        // Keyed by the negated adapter position because the list is reversed. Positions 0 (newest)
        // and 2 give keys 0 and -2, so -2, the older message, sorts first.
        TreeMap<Integer, String> shown = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String line = null;
            if (row.findViewById(R.id.linearLayout_MessageIncoming).getVisibility() == View.VISIBLE) {
                line = "in: " + text(row, R.id.textView_MessageIncomingText);
            } else if (row.findViewById(R.id.linearLayout_MessageOutcomming).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.progressBar_MessageOutcomingLoading).getVisibility() == View.GONE) {
                line = "out: " + text(row, R.id.textView_MessageOutcommingText) + (read(row, R.id.imageView_MessageOutcommingViewed) ? " (leído)" : "");
            } else if (row.findViewById(R.id.linearLayout_ImageOutcoming).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.progressBar_ImageOutcomingLoading).getVisibility() == View.GONE) {
                // Image messages show only as "[foto]", with no read mark.
                line = "out: [foto]";
            }
            if (line != null) shown.put(-list.getChildAdapterPosition(row), line);
        }
        return new ArrayList<>(shown.values());
    }

    private static boolean read(View row, int id) {
        // A message counts as read when its check icon was created from icon_check_blue.
        return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.icon_check_blue;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ backend and push

    private static void push(long chatId, String message) {
        // The same data keys a new-message push carries: type, chatId, userId 1 and username
        // Lucía.
        RemoteMessage remote = new RemoteMessage.Builder("x@fcm.googleapis.com").addData("type", "type_new_message")
                .addData("chatId", String.valueOf(chatId)).addData("userId", "1").addData("username", "Lucía")
                .addData("message", message).build();
        // The service is created and handed the message directly. With a screen started,
        // MyApplication counts the app as in the foreground.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(remote);
        // Delivers on the main looper whatever the service posted or broadcast.
        ShadowLooper.idleMainLooper();
    }

    private static String register(String name) throws Exception {
        String email = name.toLowerCase() + "@example.com";
        call("POST", "register", "{\"email\":\"" + email + "\",\"password\":\"clave1234\",\"firstName\":\"" + name + "\"}", null);
        return email;
    }

    /** Stores the tokens authenticate answers where the login keeps them, and makes the client anew as it does. */
    private static void signIn(String email) throws Exception {
        JsonObject tokens = call("POST", "authenticate", "{\"username\":\"" + email + "\",\"password\":\"clave1234\"}", null);
        Utilities.putAccessToken(tokens.get("accessToken").getAsString());
        Utilities.putRefreshToken(tokens.get("refreshToken").getAsString());
        // Rebuilds the app's client so its later requests use the stored tokens.
        ApiClientPHP.getClient(true);
    }

    private static List<Long> ids(JsonArray rows) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement row : rows) ids.add(row.getAsJsonObject().get("id").getAsLong());
        return ids;
    }

    private static JsonObject call(String method, String path, String json, String token) throws Exception {
        return JsonParser.parseString(send(method, path, json, token)).getAsJsonObject();
    }

    private static JsonArray array(String method, String path, String json, String token) throws Exception {
        return JsonParser.parseString(send(method, path, json, token)).getAsJsonArray();
    }

    private static String send(String method, String path, String json, String token) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:8089/" + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String body = response.body().string();
            // A non-2xx answer fails the test with the path, the status code and the body;
            // try-with-resources closes the response either way.
            if (!response.isSuccessful()) throw new AssertionError(path + ": " + response.code() + " " + body);
            return body;
        }
    }
}
