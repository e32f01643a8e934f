/*
 * Helpers shared by the publish-area tests for the account, the emulated phone and the backend.
 * Requests go through a separate OkHttpClient to the local backend. signIn also stores the tokens
 * and fetches the app's client with getClient(true), so a test signs in before it opens any
 * screen. The screen helpers follow the app's own flow: a tapped control starts a screen, started
 * finds that screen's intent, and the test builds the screen with Robolectric. For pickPhoto, the
 * helper also passes the result back to the host by hand. Photos are generated as one-colour JPEG
 * files in the app's cache directory.
 */
package talrinia.talrinia.com.talrinia.publish;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.DoPhotoView;
import talrinia.talrinia.com.talrinia.ui.comun.SelectPhotoActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.robolectric.Shadows.shadowOf;

/** The user, the device and the backend around the publish screens, for the tests of this area. */
final class PublishFlow {

    /**
     * Base of every request. Paths are appended directly, so they are written without a leading
     * slash.
     */
    static final String URL = "http://127.0.0.1:8089/";
    /**
     * One client for all the helper calls, separate from the app's client; an Authorization header
     * is sent only when a token is passed.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private PublishFlow() {
    }

    /** Registers a new user and signs in as the login screen does: tokens from authenticate, then a new client. */
    static JsonObject signIn(String email) throws IOException {
        JsonObject register = new JsonObject();
        register.addProperty("email", email);
        register.addProperty("password", "clave1234");
        register.addProperty("firstName", "Ana");
        register.addProperty("lastName", "Ruiz");
        // The register answer is not checked; only the login that follows has to succeed.
        call("POST", "register", register, null);
        JsonObject login = new JsonObject();
        login.addProperty("username", email);
        login.addProperty("password", "clave1234");
        // If authenticate answers without accessToken or refreshToken, get returns null and
        // getAsString throws a NullPointerException.
        JsonObject tokens = call("POST", "authenticate", login, null).getAsJsonObject();
        Utilities.putAccessToken(tokens.get("accessToken").getAsString());
        Utilities.putRefreshToken(tokens.get("refreshToken").getAsString());
        ApiClientPHP.getClient(true);
        return tokens;
    }

    /** A request to the backend as the app makes it; the answer's JSON (an error body too). */
    static JsonElement call(String method, String path, JsonElement body, String token) throws IOException {
        // A null body sends the method with no body. OkHttp allows that for GET and DELETE but
        // rejects it for POST and PUT, so callers pass a body for those methods.
        Request.Builder request = new Request.Builder().url(URL + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.get("application/json"), body.toString()));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            // Error statuses don't throw: whatever JSON the backend returns is parsed, and an
            // empty body becomes an empty object.
            String text = response.body().string();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }
    }

    /**
     * Builds the same request as call but returns only the status code, for example 404 for a
     * deleted product; the response is closed unread.
     */
    static int status(String method, String path, JsonElement body, String token) throws IOException {
        Request.Builder request = new Request.Builder().url(URL + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.get("application/json"), body.toString()));
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return response.code();
        }
    }

    /**
     * Plain GET that returns the raw body bytes, for answers that are not JSON.
     */
    static byte[] bytes(String path) throws IOException {
        try (Response response = HTTP.newCall(new Request.Builder().url(URL + path).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** The phone: camera permission given, a back and a front camera. */
    static void device() {
        // Camera ids 0 and 1 are the back and the front camera. Each gets a high and a low
        // camcorder profile with identical values apart from the quality constant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int quality : new int[]{CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW}) {
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(
                        0, 2, 1, 2000000, 30, 640, 480, 3, 96000, 44100, 1, quality));
            }
        }
    }

    /** A photo in the phone's gallery: a JPEG of width x height in one colour. */
    static Uri galleryPhoto(String name, int width, int height, int colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // Color.rgb puts an opaque alpha in the top byte, and the mask keeps only the RGB bytes
        // for java.awt.Color's RGB constructor. Because JPEG is lossy, the pixels come back close
        // to the colour but not exactly equal to it.
        graphics.setColor(new java.awt.Color(colour & 0xffffff));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        // Files go in the app's cache directory, named after the name argument, so a repeated name
        // overwrites the earlier photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        ImageIO.write(image, "jpg", file);
        return Uri.fromFile(file);
    }

    /** Taps an empty photo slot and, on the photo screen it opens, picks the photo from the gallery and accepts the crop. */
    static SelectPhotoActivity pickPhoto(Activity host, DoPhotoView slot, Uri photo) {
        // The tap on the host's slot must start the photo picker. Its intent is kept so the result
        // can later be addressed back to the host.
        slot.imageViewPhoto.performClick();
        Intent opened = started(SelectPhotoActivity.class);
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, opened).setup().get();
        select.textViewTextGalery.performClick();
        // The gallery button starts an activity for a result. The test answers it with the photo's
        // URI, as if the photo had been chosen in the gallery.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Waits for a decoded bitmap and a non-zero width, meaning a laid-out cropper, before
        // accepting the crop.
        Host.waitFor(() -> select.cropperViewGallery.bitmap != null && select.cropperViewGallery.getWidth() > 0);
        select.imageViewToolbarSelect.performClick();
        Host.waitFor(select::isFinishing);
        Intent result = shadowOf(select).getResultIntent();
        // The test passes the picker's result code and intent to the host itself, against the
        // intent that opened the picker, because nothing here delivers results between the two
        // separately built activities.
        shadowOf(host).receiveResult(opened, shadowOf(select).getResultCode(), result);
        return select;
    }

    /** A product of the signed-in user put in the backend as the publish screen sends it (products/create). */
    static JsonObject createProduct(String token, String name, int photos) throws IOException {
        JsonObject product = new JsonObject();
        product.addProperty("name", name);
        product.addProperty("description", "Chaqueta de cuero, talla M");
        // Category, field data and prices are fixed; only the name and the number of photos vary
        // between calls.
        product.add("categoryId", JsonParser.parseString("[5]"));
        product.add("fieldData", JsonParser.parseString("[{\"id\":3},{\"id\":6},{\"id\":11}]"));
        product.addProperty("priceDay", 10);
        product.addProperty("priceBail", 50);
        com.google.gson.JsonArray images = new com.google.gson.JsonArray();
        // Each photo is a 30 by 40 one-colour JPEG, named from the product name and its index. It
        // is sent as base64, with positions running from 0 to photos minus one.
        for (int i = 0; i < photos; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("position", i);
            image.addProperty("base64", java.util.Base64.getEncoder().encodeToString(
                    java.nio.file.Files.readAllBytes(new File(galleryPhoto(name + i, 30, 40, colour()).getPath()).toPath())));
            images.add(image);
        }
        product.add("images", images);
        // Returns the created product as the backend answered it, which the tests read for its id
        // and its images.
        return call("POST", "products/create", product, token).getAsJsonObject();
    }

    /** Waits until the app starts a screen of the given class (started screens are listed app-wide, so others are skipped). */
    static Intent started(Class<?> screen) {
        // Each poll drains every pending start and keeps only the last matching intent.
        // Non-matching starts are consumed, so later calls will not see them.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Scrolls a list down to the row that shows text and taps it. */
    static void clickRow(RecyclerView list, String text) {
        Host.waitFor(() -> {
            if (find(list, text) != null) return true;
            // Scrolls 100 pixels per poll until a TextView with exactly that text is attached;
            // only the list's current children are searched.
            list.scrollBy(0, 100);
            return false;
        });
        // Climbs from the text towards the row until it reaches a view with a click listener,
        // stopping at the list's direct child. If that row has no listener either, the row's
        // linearLayout_Contenedor is tapped instead.
        View target = find(list, text);
        while (!target.hasOnClickListeners() && target.getParent() != list) target = (View) target.getParent();
        if (!target.hasOnClickListeners()) target = target.findViewById(R.id.linearLayout_Contenedor);
        target.performClick();
    }

    static TextView find(View view, String text) {
        // The search is depth-first and exact: contentEquals compares the whole shown text, and
        // the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the dialog on screen (the app's CustomAlertDialog), or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no dialog. A dialog without the message view yields its
        // toString instead of its text.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.materialTextView_Message);
        return message == null ? dialog.toString() : message.getText().toString();
    }

    static void dialogAccept() {
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_Positive).performClick();
        Host.waitFor(() -> true);
    }

    /**
     * Creates a new Gson with default settings for each call.
     */
    static <T> T fromJson(JsonElement json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * An opaque colour as an Android int, with the alpha in the top byte; galleryPhoto drops that
     * byte.
     */
    static int colour() {
        return Color.rgb(200, 40, 60);
    }
}
