/*
 * Drives the product publishing flow under Robolectric against the backend that Host.start brings
 * up. The PublishFlow helpers sign in, feed gallery photos, answer the choosers and call the
 * backend's REST endpoints directly. Every test signs in first and then reaches the publish screen
 * through openFromDrawer. chooseCategoryAndFields answers the category and field choosers by
 * handing results back with receiveResult instead of building their screens. Each check looks at
 * the screen (the visible step, dialog texts, calculated prices) and, where it matters, at what
 * the server stored.
 */
package talrinia.talrinia.com.talrinia.publish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.comun.views.MenuDrawerView;
import talrinia.talrinia.com.talrinia.home.HomeScreen;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddNewBrandActivity;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddProductActivity;
import talrinia.talrinia.com.talrinia.ui.comun.SelectPhotoActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectCategoryFashionActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectFieldDatumActivity;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishProductTest {

    /**
     * Runs before every test, so each test starts after Host.start and PublishFlow.device; the
     * test's own sign-in comes after this.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        PublishFlow.device();
    }

    /** Opens the publish screen from the drawer of the home screen, signed in, with its profile loaded. */
    static AddProductActivity openFromDrawer() {
        HomeActivity home = HomeScreen.open();
        MenuDrawerView drawer = home.findViewById(R.id.menuDraweView);
        // The new-product row is clicked only once the drawer's profile is set, so the caller must
        // already be signed in or this wait never ends.
        Host.waitFor(() -> drawer.profile != null);
        drawer.linearLayoutNewProduct.performClick();
        // Robolectric records a started activity but does not run it, so the launched intent is
        // taken and the screen is built from it by hand.
        Intent next = PublishFlow.started(AddProductActivity.class);
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class, next).setup().get();
        // The screen counts as loaded once its no-connection view is gone; the form is only used
        // after that.
        Host.waitFor(() -> add.withoutConexionView.getVisibility() == View.GONE);
        // Closes the information alert over the form before the caller starts clicking.
        add.imageViewAlertInfoClose.performClick();
        return add;
    }

    /** The category a user picks (Vestidos, from the backend) and one datum per field, as the choosers hand them back. */
    private static void chooseCategoryAndFields(AddProductActivity add, long... fieldData) throws Exception {
        // The first child of category 2 is both the category handed back and the source of the
        // field ids searched below.
        JsonArray categories = PublishFlow.call("GET", "categories?parent=2", null, null).getAsJsonArray();
        Category dresses = PublishFlow.fromJson(categories.get(0), Category.class);
        PublishFlow.clickRow(add.recyclerViewCharacteristics, "Categoría");
        Intent chooser = PublishFlow.started(SelectCategoryFashionActivity.class);
        // Answers the chooser as it would answer itself, with the category under the
        // "categorySelected" extra.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("categorySelected", dresses));
        // For each wanted id, every field of the category is queried and each datum with that id
        // is added. Ids found under no field are skipped, and the list keeps the order of
        // fieldData, so (3, 7, 14) gives at most three data in that order.
        ArrayList<FieldDatum> chosen = new ArrayList<>();
        for (long id : fieldData) {
            for (JsonElement field : categories.get(0).getAsJsonObject().getAsJsonArray("fields")) {
                for (JsonElement datum : PublishFlow.call("GET", "field-data/field/" + field.getAsJsonObject().get("id"), null, null).getAsJsonArray()) {
                    if (datum.getAsJsonObject().get("id").getAsLong() == id) chosen.add(PublishFlow.fromJson(datum, FieldDatum.class));
                }
            }
        }
        PublishFlow.clickRow(add.recyclerViewCharacteristics, "Talla");
        // All chosen data go back in one result under "listFieldsDatum" through the "Talla" row,
        // even data that belong to other fields.
        shadowOf(add).receiveResult(PublishFlow.started(SelectFieldDatumActivity.class), Activity.RESULT_OK, new Intent().putExtra("listFieldsDatum", chosen));
    }

    /** Drawer -> publish: two photos from the gallery, title, category and fields, the price calculator, publish; search finds it. */
    @Test
    public void publishesAProductWithTwoPhotosThatSearchFinds() throws Exception {
        // Each test signs in with its own address, so the product search at the end only finds
        // this test's product.
        PublishFlow.signIn("publica@example.com");
        AddProductActivity add = openFromDrawer();

        // Slots 0 and 3 are filled and the slots between stay empty; the product still ends up
        // with exactly two images.
        PublishFlow.pickPhoto(add, add.doPhotoView0, PublishFlow.galleryPhoto("uno", 600, 800, PublishFlow.colour()));
        PublishFlow.pickPhoto(add, add.doPhotoView3, PublishFlow.galleryPhoto("dos", 800, 600, PublishFlow.colour()));
        add.buttonNext.performClick();
        assertEquals(View.VISIBLE, add.nestedScrollViewDescriptions.getVisibility());

        add.editTextTitle.setText("Vestido azul de tirantes");
        add.editTextDescription.setText("Vestido azul largo, solo una puesta");
        chooseCategoryAndFields(add, 3, 7, 14);
        add.buttonNext2.performClick();
        assertEquals(View.VISIBLE, add.nestedScrollViewPrices.getVisibility());

        // the calculator: a 100 € dress suggests 30 € a day (rounded down to 5) and a 20 € bail
        add.textViewCalculatorPrice.performClick();
        add.editTextPriceCost.setText("100");
        assertEquals("30€", add.textViewPriceCalculated.getText().toString());
        assertEquals("20€", add.textViewBailCalculated.getText().toString());
        add.buttonPriceCostAccept.performClick();
        assertEquals("30", add.editTextPriceDay.getText().toString());

        add.buttonPublish.performClick();
        // Publishing ends by opening the user's own profile screen, and this line takes the intent
        // that was launched for it.
        PublishFlow.started(ProfileSelfActivity.class);

        JsonObject search = new JsonObject();
        search.addProperty("likeNameDescription", "tirantes");
        // Searches the backend by a word of the title alone; exactly one hit means the publish
        // call stored the product once.
        JsonArray found = PublishFlow.call("POST", "products", search, null).getAsJsonArray();
        assertEquals(1, found.size());
        JsonObject product = found.get(0).getAsJsonObject();
        assertEquals(30.0, product.get("priceDay").getAsDouble(), 0);
        assertEquals(20.0, product.get("priceBail").getAsDouble(), 0);
        // The brand is not typed anywhere, so it has to come from one of the field data ids 3, 7
        // or 14.
        assertEquals("Mango", product.get("brand").getAsString());
        assertEquals(2, product.getAsJsonArray("images").size());
        byte[] photo = PublishFlow.bytes(product.get("mainImageUrl").getAsString());
        // FF D8 is the JPEG start-of-image marker, so the main image was uploaded as an encoded
        // photo and not as an empty file.
        assertTrue("a JPEG", photo.length > 100 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8);
    }

    /** Each step keeps the user until its data is there: a photo, then title, description, category and fields, then a price. */
    @Test
    public void blocksEachStepUntilItsDataIsGiven() throws Exception {
        PublishFlow.signIn("comprueba@example.com");
        AddProductActivity add = openFromDrawer();

        // With no photo, Next shows the photo dialog and leaves the photo step visible.
        add.buttonNext.performClick();
        assertEquals("Debe realizar al menos una fotografía.", PublishFlow.dialogMessage());
        assertEquals(View.VISIBLE, add.nestedScrollViewPhotos.getVisibility());
        PublishFlow.dialogAccept();

        PublishFlow.pickPhoto(add, add.doPhotoView1, PublishFlow.galleryPhoto("tres", 300, 400, PublishFlow.colour()));
        add.buttonNext.performClick();
        // "Top" has three characters, one short of the four the title check asks for.
        add.editTextTitle.setText("Top");
        add.buttonNext2.performClick();
        assertEquals("Debe introducir un título de al menos 4 caracteres.", PublishFlow.dialogMessage());
        PublishFlow.dialogAccept();
        add.editTextTitle.setText("Top de lentejuelas");
        add.editTextDescription.setText("Brilla mucho de noche");
        add.buttonNext2.performClick();
        assertEquals("Debe seleccionar una categoría.", PublishFlow.dialogMessage());
        PublishFlow.dialogAccept();
        // Data 2 and 6 leave one of the category's fields without a datum, so the characteristics
        // check fails until 11 is added below.
        chooseCategoryAndFields(add, 2, 6);
        add.buttonNext2.performClick();
        assertEquals("Debe seleccionar todas las características.", PublishFlow.dialogMessage());
        PublishFlow.dialogAccept();
        chooseCategoryAndFields(add, 2, 6, 11);
        add.buttonNext2.performClick();
        assertEquals(View.VISIBLE, add.nestedScrollViewPrices.getVisibility());

        // No price was entered, so publishing is refused, and the search below confirms that
        // nothing reached the server.
        add.buttonPublish.performClick();
        assertEquals("Debe introducir el precio del producto.", PublishFlow.dialogMessage());
        JsonObject search = new JsonObject();
        search.addProperty("likeNameDescription", "lentejuelas");
        assertEquals(0, PublishFlow.call("POST", "products", search, null).getAsJsonArray().size());
    }

    /** Fields -> Marca -> "Añadir otra marca": the suggested brand is stored (field-data/newBrand) and chosen for the product. */
    @Test
    public void suggestsABrandThatTheProductGets() throws Exception {
        PublishFlow.signIn("marca@example.com");
        AddProductActivity add = openFromDrawer();
        PublishFlow.pickPhoto(add, add.doPhotoView0, PublishFlow.galleryPhoto("cuatro", 300, 400, PublishFlow.colour()));
        add.buttonNext.performClick();
        // Only datum 2 is chosen here, and the brand row is filled through the real chooser below.
        chooseCategoryAndFields(add, 2);

        PublishFlow.clickRow(add.recyclerViewCharacteristics, "Marca");
        Intent brands = PublishFlow.started(SelectFieldDatumActivity.class);
        // The field chooser is built for real here, because the entry for adding a brand lives
        // inside it.
        SelectFieldDatumActivity list = Robolectric.buildActivity(SelectFieldDatumActivity.class, brands).setup().get();
        Host.waitFor(() -> list.withoutConexionView.getVisibility() == View.GONE);
        PublishFlow.clickRow(list.recyclerViewFieldsDatum, "Añadir otra marca");
        Intent suggest = PublishFlow.started(AddNewBrandActivity.class);
        AddNewBrandActivity brand = Robolectric.buildActivity(AddNewBrandActivity.class, suggest).setup().get();
        brand.editTextNameNewBrand.setText("Sfera");
        brand.buttonAddBrand.performClick();
        // The brand screen finishes only after its save call returns, so its result intent is
        // ready once it is finishing.
        Host.waitFor(brand::isFinishing);
        // Results are passed back by hand down the chain: the brand screen answers the list, then
        // the list answers the publish screen. The list's result only exists after it has received
        // the brand.
        shadowOf(list).receiveResult(suggest, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
        shadowOf(add).receiveResult(brands, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Host.waitFor(() -> PublishFlow.find(add.recyclerViewCharacteristics, "Sfera") != null);
        JsonObject stored = null;
        // The datum named after the typed brand is searched among field 2's data, and the last
        // match wins.
        for (JsonElement datum : PublishFlow.call("GET", "field-data/field/2", null, null).getAsJsonArray()) {
            if (datum.getAsJsonObject().get("name").getAsString().equals("Sfera")) stored = datum.getAsJsonObject();
        }
        // The stored brand has to carry an id above 1000.
        assertTrue(stored.get("id").getAsLong() > 1000);
    }

    /** Product photos are 3:4: the camera frame is as wide as the screen and 4/3 as tall, not cropped square; a gallery photo is cut square. */
    @Test
    public void cropsProductPhotosAtTheirPhotoSize() throws Exception {
        PublishFlow.signIn("recorta@example.com");
        AddProductActivity add = openFromDrawer();
        // Tapping the photo of slot 2 opens the photo selector, which is built here to read its
        // layout.
        add.doPhotoView2.imageViewPhoto.performClick();
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, PublishFlow.started(SelectPhotoActivity.class)).setup().get();

        int width = select.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, select.cameraView.getLayoutParams().width);
        // The height uses integer arithmetic: a screen 1080 pixels wide gives a 1440-pixel camera
        // frame.
        assertEquals(width * 4 / 3, select.cameraView.getLayoutParams().height);
        assertEquals(false, select.cropperViewCamera.makeSquare);
        assertEquals(width * 4 / 3, select.cropperViewCamera.getLayoutParams().height);

        SelectPhotoActivity gallery = PublishFlow.pickPhoto(add, add.doPhotoView4, PublishFlow.galleryPhoto("cinco", 600, 800, PublishFlow.colour()));
        // The selector reports back the slot it was opened for, here 4.
        assertEquals(4, shadowOf(gallery).getResultIntent().getIntExtra("numPhoto", -1));
        // A one-element array lets the asynchronous callback hand its bitmap back to the waiting
        // test.
        android.graphics.Bitmap[] cut = new android.graphics.Bitmap[1];
        gallery.cropperViewGallery.getCroppedBitmapAsync(bitmap -> cut[0] = bitmap);
        Host.waitFor(() -> cut[0] != null);
        // A 600x800 gallery photo is cut to a square whose side equals the loaded bitmap's width.
        assertEquals(gallery.cropperViewGallery.bitmap.getWidth(), cut[0].getWidth());
        assertEquals(cut[0].getWidth(), cut[0].getHeight());
    }
}
