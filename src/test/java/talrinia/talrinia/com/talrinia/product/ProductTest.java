/*
 * Drives the product screen end to end in Robolectric against a local backend that Host.start()
 * brings up before each test. Each test reaches ProductActivity either through the Home list or
 * through open(id), then waits in loaded() for the matching ProductFragment to hold its product
 * before it asserts on views. Screens the app starts are not launched by Robolectric; next() takes
 * the recorded intent, checks its target class, and the test builds that activity itself. Sign-in
 * skips the login screen: signIn() authenticates over HTTP with call() and writes the tokens
 * through store(). Shared state lives in the backend tables and the stored tokens.
 */
package talrinia.talrinia.com.talrinia.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.atomic.AtomicInteger;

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
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatActivity;
import talrinia.talrinia.com.talrinia.ui.comun.ImageDetailActivity;
import talrinia.talrinia.com.talrinia.ui.comun.ReportProductActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductFragment;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    private static final AtomicInteger IDS = new AtomicInteger();
    private Backend backend;

    /**
     * Tokens are written as null and the API client is fetched again, so every test starts signed
     * out; blockedPaths relies on this.
     */
    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        store(null, null);
    }

    /** Home -> the party dress: its images, fields, price, owner (-> profile), image detail and share link. */
    @Test
    public void productOpensFromHomeWithItsData() {
        HomeActivity home = HomeScreen.open();
        // Clicks the root view of the first product card in the first Home section, which makes
        // the Home record a start of ProductActivity.
        home.linearLayoutSections.getChildAt(0).findViewById(R.id.recyclerView_Products)
                .findViewById(R.id.linearLayout_RootView).performClick();
        // The recorded intent is replayed into a new ProductActivity, since Robolectric only
        // records started activities. The first Home product is expected to be product 1.
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, next(home, ProductActivity.class)).setup().get();
        ProductFragment product = loaded(activity, 1L);

        assertEquals("Vestido largo de fiesta", product.textViewName.getText().toString());
        assertEquals("12,00€", product.textViewPrice.getText().toString());
        assertEquals("CHAT CON LUCÍA", product.buttonChat.getText().toString());
        assertEquals("Lucía", product.detailUserViewOwner.textViewName.getText().toString());
        assertEquals("Pronovias", product.detailProductView.textViewBrand.getText().toString());
        assertEquals("M", product.detailProductView.textViewSize.getText().toString());
        assertEquals(2, product.viewPagerImage.getAdapter().getCount());
        assertEquals(View.VISIBLE, product.imageViewToolbarOptions.getVisibility());

        product.imageViewOpenDetailImage.performClick();
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, next(activity, ImageDetailActivity.class)).setup().get();
        assertEquals(2, detail.viewPagerImage.getAdapter().getCount());

        product.detailUserViewOwner.performClick();
        // The owner row should open the owner's profile, and the profile intent should carry the
        // owner's id (1) as a serializable extra.
        assertEquals(1L, next(activity, ProfileActivity.class).getSerializableExtra("idUser"));

        product.imageViewToolbarShareOrEdit.performClick();
        Intent[] share = new Intent[1];
        // Started intents are taken off the queue one at a time until one with ACTION_SEND
        // appears. Any other intent met on the way is dropped.
        Host.waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();   // (the home's permission requests come first)
            if (started != null && Intent.ACTION_SEND.equals(started.getAction())) share[0] = started;
            return share[0] != null;
        });
        // Only the end of the text is checked, so any wording before the product link is accepted.
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).endsWith("https://talrinia.com/product/1"));
    }

    /** The heart likes the product for the signed-in user and a second tap takes the like back. */
    @Test
    public void likeThenUnlike() throws Exception {
        // A new user signs in. That user has not liked product 3 yet, so the heart starts off.
        long me = signIn(register(), "clave1234");
        ProductFragment product = loaded(open(3L), 3L);
        long likes = product.product.getLikes();
        assertFalse(product.product.getFavorite());

        product.imageViewToolbarLikeOrOptions.performClick();
        Host.waitFor(() -> product.product.getFavorite());
        // The label is singular only for one like. From 0 likes the click should show "1 like";
        // from 4 it should show "5 likes".
        assertEquals((likes + 1) + (likes + 1 == 1 ? " like" : " likes"), product.textViewNumLikes.getText().toString());
        // The backend row of product 3 should list the user's id in its likedBy array.
        assertTrue(backend.table("products").get(3L).getAsJsonArray("likedBy").toString().contains(String.valueOf(me)));

        product.imageViewToolbarLikeOrOptions.performClick();
        // A second tap should bring the count back to the value read before the first like.
        Host.waitFor(() -> !product.product.getFavorite());
        assertEquals(likes, (long) product.product.getLikes());
    }

    /** The owner gets edit and the delete menu (no report, no chat); others get the report menu. */
    @Test
    public void productMenuForTheOwnerAndForOthers() throws Exception {
        // Lucía owns product 1, so this page is the owner's view of it.
        signIn("lucia@example.com", "lucia1234");
        ProductFragment own = loaded(open(1L), 1L);
        assertEquals(View.GONE, own.buttonChat.getVisibility());
        assertEquals(View.GONE, own.imageViewToolbarOptions.getVisibility());
        // For the owner the heart icon opens the popup menu, while other users use
        // imageViewToolbarOptions for it.
        own.imageViewToolbarLikeOrOptions.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().findItem(R.id.item_report).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.item_delete).isVisible());

        // A new account sees product 1 as someone else's product.
        signIn(register(), "clave1234");
        ProductFragment other = loaded(open(1L), 1L);
        other.imageViewToolbarOptions.performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.item_report).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.item_delete).isVisible());
    }

    /** Report from the product menu: without a reason it is blocked; with one it is stored. */
    @Test
    public void reportAProduct() throws Exception {
        long me = signIn(register(), "clave1234");
        ProductActivity activity = open(2L);
        ProductFragment product = loaded(activity, 2L);
        product.imageViewToolbarOptions.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not pass a click to a popup item, so the menu's own listener is called
        // with the report item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_report));
        ReportProductActivity report = Robolectric.buildActivity(ReportProductActivity.class, next(activity, ReportProductActivity.class)).setup().get();
        // Six entries in the spinner mean the reasons have loaded; the test sends nothing before
        // that.
        Host.waitFor(() -> report.spinnerReasons.getCount() == 6);

        // No reason is picked yet, so sending should stop at an alert and store nothing.
        report.buttonSendReport.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Debe seleccionar un mótivo", ((TextView) dialog.findViewById(R.id.materialTextView_Message)).getText().toString());

        // Position 2 of the spinner is expected to be stored as idReason 2.
        report.spinnerReasons.setSelection(2);
        report.editTextDescriptionDetail.setText("No es la prenda de las fotos");
        report.buttonSendReport.performClick();
        // The report screen finishes once the report is saved. The row is then found by this
        // user's id, because other tests may also store reports.
        Host.waitFor(report::isFinishing);
        JsonObject stored = backend.table("productReports").values().stream()
                .filter(r -> r.get("userId").getAsLong() == me).findFirst().get();
        assertEquals(2L, stored.get("idProduct").getAsLong());
        assertEquals(2, stored.get("idReason").getAsInt());
        assertEquals("No es la prenda de las fotos", stored.get("descriptionDetail").getAsString());
    }

    /**
     * Product -> chat with the owner -> "Solicitar alquiler": the chat gets the default greeting and the
     * rent is stored in REQUEST with the product's price for the standard 7 days; the product then shows
     * it as requested.
     */
    @Test
    public void requestARent() throws Exception {
        long me = signIn(register(), "clave1234");
        ProductActivity activity = open(1L);
        loaded(activity, 1L).buttonChat.performClick();
        // peek leaves the intent on the queue, so next() can still take it and check that it
        // targets ChatActivity.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(activity, ChatActivity.class)).setup().get();
        // The rent action label is set after the chat loads, so the test waits for it before
        // clicking.
        Host.waitFor(() -> "Solicitar alquiler".contentEquals(chat.textViewRentProcessAction.getText()));

        chat.textViewRentProcessAction.performClick();
        // The rent is created asynchronously; the test waits until a rent with this user as lessee
        // shows up.
        Host.waitFor(() -> rentOf(me) != null);
        JsonObject rent = rentOf(me);
        assertEquals("REQUEST", rent.get("status").getAsString());
        assertEquals(1L, rent.get("productId").getAsLong());
        // The expected amounts split the 12.00 € price into 2.4 service cost and 9.6 benefit (2.4
        // + 9.6 = 12.0). The bail of 60.0 is five times the price.
        assertEquals(12.0, rent.get("totalPriceXNumDays").getAsDouble(), 0);
        assertEquals(2.4, rent.get("serviceCost").getAsDouble(), 0);
        assertEquals(9.6, rent.get("rentBenefit").getAsDouble(), 0);
        assertEquals(60.0, rent.get("priceBail").getAsDouble(), 0);
        // The chat's messages are read with the access token the app stored, and the first one
        // must be the greeting sent with a new rent request.
        JsonArray messages = JsonParser.parseString(call("GET", "messages/" + rent.get("chatId").getAsLong(), null, Utilities.getAccessToken())).getAsJsonArray();
        assertEquals(Constantes.DEFAULT_MESSAGE_WHEN_CREATE_CHAT_BY_NEW_REQUEST_RENT, messages.get(0).getAsJsonObject().get("commentary").getAsString());

        // A new page for product 1 should show the rent's status as requested.
        ProductFragment again = loaded(open(1L), 1L);
        assertEquals("SOLICITADO", again.textViewStatus.getText().toString());
    }

    /** Signed out, like and chat send the user to login; a second open request and one for an own product are refused. */
    @Test
    public void blockedPaths() throws Exception {
        // Nobody is signed in, because setUp stored null tokens.
        ProductActivity activity = open(1L);
        ProductFragment product = loaded(activity, 1L);
        product.imageViewToolbarLikeOrOptions.performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Each blocked action should start LoginTypeActivity. next() takes that intent, so the
        // queue is empty before the next click.
        next(activity, LoginTypeActivity.class);
        product.buttonChat.performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        next(activity, LoginTypeActivity.class);

        String email = register();
        String token = JsonParser.parseString(call("POST", "authenticate", "{\"username\":\"" + email + "\",\"password\":\"clave1234\"}", null)).getAsJsonObject().get("accessToken").getAsString();
        // The first request for product 4 only sets up state, so its answer is not checked. The
        // productId goes as a JSON string.
        call("POST", "rents/requestRent", "{\"productId\":\"4\"}", token);
        // call() puts the status code in front of a refusal, so a body starting with "400" marks
        // the refused repeat.
        assertTrue(call("POST", "rents/requestRent", "{\"productId\":\"4\"}", token).startsWith("400"));
        String lucia = JsonParser.parseString(call("POST", "authenticate", "{\"username\":\"lucia@example.com\",\"password\":\"lucia1234\"}", null)).getAsJsonObject().get("accessToken").getAsString();
        // Lucía owns product 1, so her own request for it should also be refused.
        assertTrue(call("POST", "rents/requestRent", "{\"productId\":\"1\"}", lucia).startsWith("400"));
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject rentOf(long lessee) {
        // Gives the first rent whose lessee is the given user, or null while there is none;
        // requestARent waits on this null.
        return backend.table("rents").values().stream().filter(r -> r.get("lesseeUserId").getAsLong() == lessee).findFirst().orElse(null);
    }

    /** ProductActivity as the app opens it for one product (ProfileActivity, ChatActivity). */
    private static ProductActivity open(long id) {
        // The intent is built the way the app builds it, with the product id under
        // "idProductSelected". setup() runs the activity through to its resumed state.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra("idProductSelected", id);
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
    }

    /** Waits until the page of the product has its data. */
    private static ProductFragment loaded(ProductActivity activity, long id) {
        // The fragment is held in a one-element array because the lambda can only capture
        // effectively final locals.
        ProductFragment[] found = new ProductFragment[1];
        Host.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The fragment manager can hold more than one fragment. Only a ProductFragment
                // with this id and a loaded product counts.
                if (f instanceof ProductFragment && ((ProductFragment) f).idProduct == id && ((ProductFragment) f).product != null) found[0] = (ProductFragment) f;
            }
            // A loaded product is not enough on its own; the page also has to be visible.
            return found[0] != null && found[0].coordinatorLayoutContainer.getVisibility() == View.VISIBLE;
        });
        return found[0];
    }

    /**
     * Takes the next started intent from the activity's queue, asserts that it targets the given
     * screen, and returns it so the caller can build that screen.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Registers a user with password clave1234 and the name Eva Prueba, and returns the new
     * e-mail. The backend's answer is ignored.
     */
    private static String register() throws Exception {
        String email = "product" + IDS.incrementAndGet() + "@example.com";
        call("POST", "register", "{\"email\":\"" + email + "\",\"password\":\"clave1234\",\"firstName\":\"Eva\",\"lastName\":\"Prueba\"}", null);
        return email;
    }

    /** Signs the app in with the tokens the backend's authenticate answers, stored as the login stores them. */
    private static long signIn(String email, String password) throws Exception {
        // The authenticate answer carries accessToken, refreshToken and userId.
        JsonObject tokens = JsonParser.parseString(call("POST", "authenticate", "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}", null)).getAsJsonObject();
        store(tokens.get("accessToken").getAsString(), tokens.get("refreshToken").getAsString());
        return tokens.get("userId").getAsLong();
    }

    /**
     * Writes both tokens to the app's storage and then fetches the API client again with true. A
     * null pair leaves the app signed out.
     */
    private static void store(String access, String refresh) {
        Utilities.putAccessToken(access);
        Utilities.putRefreshToken(refresh);
        ApiClientPHP.getClient(true);
    }

    /** The body of a success; "status body" of a refusal. */
    private static String call(String method, String path, String json, String token) throws Exception {
        // A null body is passed for GET, while requests that carry JSON send it as
        // application/json. The bearer header is added only when a token is given.
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + Backend.DEFAULT_PORT + "/" + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            // For example, a 400 answer with body "x" comes back as "400 x", and a success returns
            // its body unchanged.
            return response.isSuccessful() ? body : response.code() + " " + body;
        }
    }
}
