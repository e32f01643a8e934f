/*
 * Checks editing and deleting a product from its product screen, with the product created in the
 * backend by a direct request before the screen opens. Screens are built with Robolectric from the
 * intents the app starts. Each outcome is verified by asking the backend again rather than by
 * reading the UI. The last test destroys the screen while the delete request is still running,
 * then waits on the app client's OkHttp dispatcher until that request has finished.
 */
package talrinia.talrinia.com.talrinia.publish;

import android.content.Intent;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.EditProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductFragment;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in with its own email address, so the account and product of one test are
 * separate from another's.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProductTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        PublishFlow.device();
    }

    /** The product screen of one product, loaded. */
    private static ProductFragment openProduct(ProductActivity[] activity, long id) {
        // The one-element array hands the built activity back to the caller alongside the returned
        // fragment.
        activity[0] = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra("idProductSelected", id)).setup().get();
        return loaded(activity[0]);
    }

    /** The product screen's fragment once its product is loaded. */
    private static ProductFragment loaded(ProductActivity activity) {
        // The wait ends once any ProductFragment has a non-null product; the first ProductFragment
        // in the manager is then returned.
        Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ProductFragment && ((ProductFragment) f).product != null));
        return (ProductFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProductFragment).findFirst().get();
    }

    /** Product screen -> edit: a new price and one photo less are saved (PUT products); the other photo stays. */
    @Test
    public void editsThePriceAndPhotosFromTheProductScreen() throws Exception {
        String token = PublishFlow.signIn("edita@example.com").get("accessToken").getAsString();
        // The product is created with two photos and a day price of 10, which the edit form must
        // show as "10".
        JsonObject created = PublishFlow.createProduct(token, "Chaqueta de cuero", 2);
        ProductActivity[] product = new ProductActivity[1];
        ProductFragment fragment = openProduct(product, created.get("id").getAsLong());

        // For the owner, the share-or-edit toolbar button opens the edit screen, which is built
        // here from the intent it started.
        fragment.imageViewToolbarShareOrEdit.performClick();
        Intent opened = PublishFlow.started(EditProductActivity.class);
        EditProductActivity edit = Robolectric.buildActivity(EditProductActivity.class, opened).setup().get();
        assertEquals("10", edit.editTextPriceDay.getText().toString());
        edit.editTextPriceDay.setText("14");
        // Tapping the first slot and then its delete control removes one of the two photos before
        // saving.
        edit.doPhotoView1.imageViewPhoto.performClick();
        edit.doPhotoView1.imageViewDelete.performClick();
        edit.buttonUpdateProduct.performClick();
        Host.waitFor(edit::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Read back without a token. The price must be exactly 14.0, and one image must remain
        // whose imageUrl equals that of the created product's first image.
        JsonObject saved = PublishFlow.call("GET", "products/" + created.get("id"), null, null).getAsJsonObject();
        assertEquals(14.0, saved.get("priceDay").getAsDouble(), 0);
        JsonArray images = saved.getAsJsonArray("images");
        assertEquals(1, images.size());
        assertEquals(created.getAsJsonArray("images").get(0).getAsJsonObject().get("imageUrl"), images.get(0).getAsJsonObject().get("imageUrl"));
    }

    /** Product menu -> delete -> yes: the product is gone (DELETE products/{id}) and the own profile opens. */
    @Test
    public void deletesFromTheProductMenu() throws Exception {
        String token = PublishFlow.signIn("borra@example.com").get("accessToken").getAsString();
        JsonObject created = PublishFlow.createProduct(token, "Bolso de fiesta", 1);
        ProductActivity[] product = new ProductActivity[1];
        ProductFragment fragment = openProduct(product, created.get("id").getAsLong());

        // The options button shows a popup menu, and its listener is invoked directly with the
        // delete item instead of tapping the menu row.
        fragment.imageViewToolbarLikeOrOptions.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_delete));
        // Accepting the confirm dialog sends the delete. The app must then start the own-profile
        // screen, and the product must answer 404.
        PublishFlow.dialogAccept();
        PublishFlow.started(ProfileSelfActivity.class);
        assertEquals(404, PublishFlow.status("GET", "products/" + created.get("id"), null, null));
    }

    /** The owner confirms the delete and leaves the product at once: no crash when the answer comes, the product is gone. */
    @Test
    public void deleteAnsweredAfterLeavingTheProduct() throws Exception {
        String token = PublishFlow.signIn("borra.sale@example.com").get("accessToken").getAsString();
        JsonObject created = PublishFlow.createProduct(token, "Falda plisada", 1);
        // The controller is kept so the test can drive the screen through pause, stop and destroy
        // itself.
        ActivityController<ProductActivity> screen = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra("idProductSelected", created.get("id").getAsLong())).setup();
        ProductFragment fragment = loaded(screen.get());

        fragment.imageViewToolbarLikeOrOptions.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_delete));
        // The positive button is pressed directly and the screen is torn down at once, so the
        // delete's answer arrives after the screen is destroyed.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_Positive).performClick();
        screen.pause().stop().destroy();
        // The app client's call factory is cast to OkHttpClient. Waiting for zero running calls
        // means the delete has completed before the backend is queried.
        Dispatcher calls = ((OkHttpClient) ApiClientPHP.getClient(false).callFactory()).dispatcher();
        Host.waitFor(() -> calls.runningCallsCount() == 0);
        assertEquals(404, PublishFlow.status("GET", "products/" + created.get("id"), null, null));
    }
}
