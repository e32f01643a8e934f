/*
 * Robolectric tests that drive the product search screens end to end against a backend started
 * once per test by Host.start(). Each test inserts its own products through product(), which tags
 * every name with a unique word and records the new id so tearDown can delete exactly those rows.
 * Screens are chained by hand: next() or nextForResult() takes the intent the current activity
 * just started and builds the target activity from it, and giveResult() feeds a finished picker's
 * result back into its caller. Assertions read what the user would see, collecting visible texts
 * from RecyclerView rows, after idling the main looper so pending layout and callbacks have run.
 */
package talrinia.talrinia.com.talrinia.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.home.HomeScreen;
import talrinia.talrinia.com.talrinia.ui.category.views.CatalogActivity;
import talrinia.talrinia.com.talrinia.ui.comun.SelectLocationActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.adapters.ProductAdapter;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.ui.search.views.OrderFilterProductActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SearchActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectCategoryFashionActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectFieldDatumActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Store handle returned by Host.start(); product() inserts into it and tearDown removes from
     * it.
     */
    private Backend backend;
    /**
     * Ids of the products this test inserted, in insertion order; duplicates cannot occur because
     * each insert returns a new id.
     */
    private final List<Long> created = new ArrayList<>();
    /** A word only this test's products carry in their name. */
    private final String word = "prueba" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, since @Before runs before each test method.
        backend = Host.start();
    }

    @After
    public void tearDown() {
        // Deletes only this test's own products, so rows the tests did not create are left in
        // place for later tests.
        for (long id : created) backend.table("products").remove(id);
    }

    /** Drawer's catalogue entry: the subcategories of Moda, and a tap on one lists its products. */
    @Test
    public void catalogueLeadsToTheProductsOfACategory() {
        // Opening the drawer entry starts the catalogue, which next() then builds from the started
        // intent.
        HomeActivity home = HomeScreen.open();
        home.menuDrawerView.linearLayoutCategorys.performClick();
        CatalogActivity catalog = next(home, CatalogActivity.class);
        // The subcategory list loads asynchronously, so the assertion waits until the list is
        // visible.
        Host.waitFor(() -> catalog.recyclerViewSubcategorys.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Vestidos", "Trajes", "Chaquetas", "Bolsos"), texts(catalog.recyclerViewSubcategorys, R.id.textView_NameOption));

        // Tapping the row labelled Bolsos starts the product list for that subcategory; results()
        // waits for its request to finish.
        click(catalog.recyclerViewSubcategorys, R.id.textView_NameOption, "Bolsos", R.id.linearLayout_Contenedor);
        OrderFilterProductActivity list = results(next(catalog, OrderFilterProductActivity.class));
        assertEquals("Bolsos", list.textViewToolbarTitle.getText().toString());
        // the demo handbag, not a dress (other tests may publish more handbags)
        assertTrue(shown(list).contains("Bimba y Lola - 4,00€ / 7 días"));
        assertFalse(shown(list).contains("Pronovias - 12,00€ / 7 días"));
    }

    /**
     * Home's search icon, then text, category, brand (through the picker's search box), two
     * colours, a price range whose edges are product prices, and "Mayor precio": exactly the
     * matching products, dearest first.
     */
    @Test
    public void searchWithFiltersGivesTheMatchingProductsInTheChosenOrder() {
        // Seven products that differ from the two matches in one filter each, so every filter must
        // hold for the final list to have exactly two entries.
        product(3, 8, 0, 0, 6, 11);      // matches, on the lower price edge
        product(3, 12, 0, 0, 6, 13);     // matches, on the upper price edge
        product(3, 10, 0, 0, 6, 12);     // white
        product(3, 10, 0, 0, 7, 11);     // Mango
        product(5, 10, 0, 0, 6, 11);     // a jacket
        product(3, 7, 0, 0, 6, 11);      // below the range
        product(3, 13, 0, 0, 6, 13);     // above the range

        HomeActivity home = HomeScreen.open();
        home.imageViewToolbarSearch.performClick();
        SearchActivity search = next(home, SearchActivity.class);

        // Each filter section is switched on by its checkbox before its value is set.
        search.checkBoxLikeNameDescription.performClick();
        search.optionEditableViewLikeNameDescription.getEditText().setText(word);

        search.checkBoxCharacteristics.performClick();
        click(search.recyclerViewCharacteristics, R.id.textView_NameOption, "Categoría", R.id.linearLayout_Contenedor);
        // The category picker must have been started for result with request code 7; the same code
        // is checked again when the result comes back.
        SelectCategoryFashionActivity categories = nextForResult(search, SelectCategoryFashionActivity.class, 7);
        Host.waitFor(() -> categories.recyclerViewSubCategorys.getVisibility() == View.VISIBLE);
        click(categories.recyclerViewSubCategorys, R.id.textView_NameOption, "Vestidos", R.id.linearLayout_Contenedor);
        // Once the category comes back, the rows after it show their defaults; subList(1, 4) skips
        // the first row, which now holds the chosen category.
        giveResult(search, categories);
        assertEquals(List.of("Todas las tallas", "Todas las marcas", "Todos los colores"),
                texts(search.recyclerViewCharacteristics, R.id.textView_NameSelected).subList(1, 4));

        click(search.recyclerViewCharacteristics, R.id.textView_NameOption, "Marca", R.id.linearLayout_Contenedor);
        // Brand and colour use the same picker screen, both started with request code 8.
        SelectFieldDatumActivity brands = nextForResult(search, SelectFieldDatumActivity.class, 8);
        Host.waitFor(() -> brands.recyclerViewFieldsDatum.getAdapter() != null);
        // The list is filtered as text is typed; the accented query still finding the unaccented
        // brand shows the match ignores accents.
        brands.editTextNameSimpleList.setText("Pronovías");   // typed with an accent the brand lacks
        // Advancing the looper 250 ms lets any filtering posted to the main thread run before the
        // rows are read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // Two ids are collected together, so each letter header appears just before the names
        // under it, here "Pp" then "Pronovias".
        assertEquals(List.of("Pp", "Pronovias"), texts(brands.recyclerViewFieldsDatum, R.id.textView_LetterIndex, R.id.TextView_Name));
        brands.editTextNameSimpleList.setText("ZAR");
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(List.of("Zz", "Zara"), texts(brands.recyclerViewFieldsDatum, R.id.textView_LetterIndex, R.id.TextView_Name));
        click(brands.recyclerViewFieldsDatum, R.id.TextView_Name, "Zara", R.id.linearLayout_Fondo);
        // Leaving the picker through its toolbar back arrow is what finishes it with the chosen
        // brand as result.
        brands.imageViewToolbarBack.performClick();
        giveResult(search, brands);

        click(search.recyclerViewCharacteristics, R.id.textView_NameOption, "Color", R.id.linearLayout_Contenedor);
        SelectFieldDatumActivity colours = nextForResult(search, SelectFieldDatumActivity.class, 8);
        Host.waitFor(() -> colours.recyclerViewFieldsDatum.getAdapter() != null);
        // Colour rows are matched on their colour label; tapping two rows selects both, which the
        // next assertion reads back as "Negro, Rojo".
        click(colours.recyclerViewFieldsDatum, R.id.textView_Color, "Negro", R.id.linearLayout_Fondo);
        click(colours.recyclerViewFieldsDatum, R.id.textView_Color, "Rojo", R.id.linearLayout_Fondo);
        colours.imageViewToolbarBack.performClick();
        giveResult(search, colours);
        assertEquals(List.of("Vestidos", "Todas las tallas", "Zara", "Negro, Rojo"),
                texts(search.recyclerViewCharacteristics, R.id.textView_NameSelected));

        search.checkBoxPrice.performClick();
        // Two drags on a bar scaled 0 to 400: pressing near the low end at 20 moves that edge to
        // 8, pressing at the top end 400 moves it to 12, giving the checked "8€ - 12€".
        drag(search.rangeSeekbarPriceMinMax, 20, 8);
        drag(search.rangeSeekbarPriceMinMax, 400, 12);
        assertEquals("8€ - 12€", search.textViewPriceMinMax.getText().toString());

        search.checkBoxOrderBy.performClick();
        click(search.recyclerViewOrderBy, R.id.textView_NameOption, "Mayor precio", R.id.linearLayout_Contenedor);

        search.buttonSearch.performClick();
        OrderFilterProductActivity list = results(next(search, OrderFilterProductActivity.class));
        // Only the two edge-priced products match, listed dearest first: 12 before 8.
        assertEquals(List.of("Zara - 12,00€ / 7 días", "Zara - 8,00€ / 7 días"), shown(list));
        assertEquals(List.of("2 PRODUCTOS"), texts(list.recyclerViewProducts, R.id.textView_NumProducts));
    }

    /** A full page of 24, the 25th on scrolling to the end; a tap on a product opens it. */
    @Test
    public void theSecondPageArrivesOnScrollAndAProductOpens() {
        // Twenty-five products, one more than the first page of 24, so exactly one product must
        // come with the second page.
        for (int i = 0; i < 25; i++) product(6, 100 + i, 0, 0);
        ProductSearchTO search = new ProductSearchTO();
        search.setLikeNameOrDescription(word);
        // The list screen is opened straight from a search object, skipping the search form.
        OrderFilterProductActivity list = results(open(search));
        assertEquals(24, list.listProducts.size());
        assertEquals(List.of("25 PRODUCTOS"), texts(list.recyclerViewProducts, R.id.textView_NumProducts));

        // A large scroll reaches the end of the list and triggers the second page load; the wait
        // is for that product to arrive.
        list.recyclerViewProducts.scrollBy(0, 100000);
        Host.waitFor(() -> list.listProducts.size() == 25);
        // Scrolling again after the new row is added brings it into the laid-out children, so
        // findViewByPosition can return it.
        list.recyclerViewProducts.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        // Adapter position 25 is expected to hold listProducts index 24, as the last assertion
        // checks, so the adapter has one row ahead of the products.
        View card = list.recyclerViewProducts.getLayoutManager().findViewByPosition(25);
        card.findViewById(R.id.linearLayout_RootView).performClick();
        Intent product = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // The tapped product's id is passed to the product screen under the key
        // "idProductSelected".
        assertEquals(list.listProducts.get(24).getId(), product.getSerializableExtra("idProductSelected"));
    }

    /** Suggestions for a typed address; picking the device's place keeps it in Constantes and returns it to the search. */
    @Test
    public void pickingALocationReturnsIt() {
        // Cleared first so the later assertion proves the locate button is what stores the
        // location.
        Constantes.location = null;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.checkBoxDistance.performClick();
        // Checking the distance box starts the location picker for result with request code 6.
        SelectLocationActivity picker = nextForResult(search, SelectLocationActivity.class, 6);
        ShadowLooper.idleMainLooper();

        // Permission, last known position and reverse-geocoding answer are all set before the
        // locate button is pressed, since the picker reads them only on that click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4169);
        here.setLongitude(-3.7035);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(picker.geocoder).setFromLocation(List.of(address("Puerta del Sol", 40.4169, -3.7035)));

        // the address search: its suggestions come from the host's geocoder
        shadowOf(picker.placeAutocompleteAdapter.placesClient.getGeocoder()).setFromLocation(List.of(address("Calle Mayor", 40.4153, -3.7089)));
        picker.autoCompleteTextViewSearch.setText("Mayor");
        // Suggestions arrive asynchronously; the wait ends when exactly one is shown.
        Host.waitFor(() -> picker.placeAutocompleteAdapter.getCount() == 1);
        assertEquals("Calle Mayor, 28013 Madrid", picker.placeAutocompleteAdapter.getItem(0).getFullText(null).toString());

        picker.imageViewLocate.performClick();
        ShadowLooper.idleMainLooper();
        // The stored value is compared against the same Location given to the shadow location
        // manager.
        assertEquals(here, Constantes.location);
        assertEquals("Puerta del Sol, 28013 Madrid", picker.autoCompleteTextViewSearch.getText().toString());
        // The map camera is moved to the located latitude, compared with a tolerance of 1e-9
        // degrees.
        assertEquals(40.4169, picker.mMap.getCameraPosition().target.latitude, 1e-9);

        picker.onBackPressed();
        // The back press finishes the picker with the location as its result, which giveResult
        // delivers to the search screen.
        giveResult(search, picker);
        // The search screen shows street and locality rather than the full address line the picker
        // showed.
        assertEquals("Puerta del Sol, Madrid", search.textViewAddress.getText().toString());
        assertEquals("30KM", search.textViewDistance.getText().toString());
        // The circle radius is in metres, so the default 30KM label corresponds to 30000.
        assertEquals(30000, search.map.getCircles().get(0).getRadius(), 0);
    }

    /** Within 10 km of Sol, nearest first: the one at 50 km is left out. */
    @Test
    public void distanceFilterAndSortKeepTheNearOnesNearestFirst() {
        // One degree of latitude is about 111 km, so 0.0331 degrees is about 3.7 km and 0.4531
        // degrees about 50 km from the search point.
        product(3, 5, 40.4500, -3.7035);    // about 3.7 km
        product(3, 6, 40.4200, -3.7035);    // about 0.3 km
        product(3, 7, 40.8700, -3.7035);    // about 50 km
        ProductSearchTO search = new ProductSearchTO();
        search.setLikeNameOrDescription(word);
        search.setAddress(new talrinia.talrinia.com.talrinia.modelo.server.Address(address("Puerta del Sol", 40.4169, -3.7035)));
        // With a 10 km limit the product at about 50 km is dropped, and ascending distance puts
        // the 6€ product before the 5€ one.
        search.setDistanceMax(10);
        search.setSort(new talrinia.talrinia.com.talrinia.modelo.server.Sort());
        search.getSort().setDistance("ASC");
        OrderFilterProductActivity list = results(open(search));
        assertEquals(List.of("Vestido " + word + " - 6,00€ / 7 días", "Vestido " + word + " - 5,00€ / 7 días"), shown(list));
    }

    /**
     * Nothing matches: no products and a count of 0. Then the filter icon opens the search with the
     * same filters; dropping the price there lists the product again.
     */
    @Test
    public void anEmptyResultAndChangingTheFilters() {
        // Category 6 makes product() name it "Bolso", and its price of 9 lies below the range set
        // next, so the first search finds nothing.
        product(6, 9, 0, 0);
        ProductSearchTO search = new ProductSearchTO();
        search.setLikeNameOrDescription(word);
        search.setPriceMin(10);
        search.setPriceMax(20);
        // The controller is kept so the same list activity can later receive a new intent instead
        // of being rebuilt.
        ActivityController<OrderFilterProductActivity> controller = Robolectric.buildActivity(OrderFilterProductActivity.class, extras(search));
        OrderFilterProductActivity list = results(controller.setup().get());
        assertEquals(List.of(), shown(list));
        assertEquals(List.of("0 PRODUCTOS"), texts(list.recyclerViewProducts, R.id.textView_NumProducts));

        list.imageViewFilter.performClick();
        // The filter icon reopens the search form for result with
        // Constantes.REQUEST_CHANGE_FILTERS, prefilled from the current search.
        SearchActivity filters = nextForResult(list, SearchActivity.class, Constantes.REQUEST_CHANGE_FILTERS);
        assertEquals("10€ - 20€", filters.textViewPriceMinMax.getText().toString());
        // Clicking the already checked price box turns the price filter off before searching
        // again.
        filters.checkBoxPrice.performClick();
        filters.buttonSearch.performClick();
        // The intent the form started is handed to the existing list through newIntent, so the
        // list must reload from the new search.
        controller.newIntent(shadowOf(filters).getNextStartedActivity());
        results(list);
        assertEquals(List.of("Bolso " + word + " - 9,00€ / 7 días"), shown(list));
        // With the price dropped, only the text filter remains as a chip.
        assertEquals(List.of(word), texts(list.flexboxLayoutFilters, R.id.textView_Name));
    }

    // ---------------------------------------------------------------- helpers

    /** A product of this test in the backend's store (demo owner 1), at lat/lon when not 0. */
    private void product(long category, double price, double latitude, double longitude, long... fieldData) {
        // Builds the JSON row in the shape the backend's "products" table takes, naming it "Bolso"
        // for category 6 and "Vestido" otherwise, followed by the unique word.
        JsonObject p = new JsonObject();
        p.addProperty("name", (category == 6 ? "Bolso " : "Vestido ") + word);
        p.addProperty("description", "Prenda de prueba");
        JsonArray categories = new JsonArray();
        categories.add(category);
        p.add("categoryIds", categories);
        JsonArray data = new JsonArray();
        // The fieldData varargs may be empty, giving an empty array.
        for (long id : fieldData) data.add(id);
        p.add("fieldData", data);
        p.addProperty("priceDay", price);
        p.addProperty("priceBail", 20.0);
        p.addProperty("ownerId", 1);
        p.addProperty("createdDate", "2026-12-10");
        p.add("images", new JsonArray());
        // A latitude of exactly 0 means no location, so such a product carries no "location"
        // object at all.
        if (latitude != 0) {
            JsonObject location = new JsonObject();
            location.addProperty("latitude", latitude);
            location.addProperty("longitude", longitude);
            p.add("location", location);
        }
        // insert returns the row with its generated "id"; recording it here is what lets tearDown
        // delete it.
        created.add(backend.insert("products", p, "id").get("id").getAsLong());
    }

    private static Address address(String street, double latitude, double longitude) {
        // Street, locality and full address line are set separately because the screens show
        // different ones: the picker shows the address line, the search screen street and
        // locality.
        Address address = new Address(new Locale("es", "ES"));
        address.setThoroughfare(street);
        address.setLocality("Madrid");
        address.setAddressLine(0, street + ", 28013 Madrid");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static Intent extras(ProductSearchTO search) {
        // The list screen reads its search from the "productSearchTO" extra.
        return new Intent(RuntimeEnvironment.getApplication(), OrderFilterProductActivity.class).putExtra("productSearchTO", search);
    }

    private static OrderFilterProductActivity open(ProductSearchTO search) {
        // setup() runs the activity through create, start and resume, so its first search request
        // has been sent when this returns.
        return Robolectric.buildActivity(OrderFilterProductActivity.class, extras(search)).setup().get();
    }

    /** Waits until the list's request has been answered. */
    private static OrderFilterProductActivity results(OrderFilterProductActivity list) {
        // The adapter's loading flag is cleared once the request is answered; the extra 50 ms of
        // looper time then lets the rows lay out before they are read.
        Host.waitFor(() -> !((ProductAdapter) list.recyclerViewProducts.getAdapter()).loading);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return list;
    }

    /** The product cards shown: brand-or-name and price. */
    private static List<String> shown(OrderFilterProductActivity list) {
        List<String> cards = new ArrayList<>();
        RecyclerView products = list.recyclerViewProducts;
        for (int i = 0; i < products.getChildCount(); i++) {
            View card = products.getChildAt(i);
            // Only product rows count; the count row and any other row types in the same list are
            // skipped.
            if (products.getAdapter().getItemViewType(products.getChildAdapterPosition(card)) == ProductAdapter.VIEW_PRODUCT) {
                cards.add(((TextView) card.findViewById(R.id.textView_Brand)).getText() + " - " + ((TextView) card.findViewById(R.id.textView_Price)).getText());
            }
        }
        return cards;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target is built from the very intent that was started, so it sees the same extras
        // the app passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T nextForResult(Activity from, Class<T> screen, int requestCode) {
        // Peeking leaves the intent in place so next() can still consume it after the request code
        // is checked.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started from " + from, started);
        assertEquals(requestCode, started.requestCode);
        return next(from, screen);
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void giveResult(Activity to, Activity finished) {
        // The picker must already be finishing; otherwise its result code and data would not be
        // final yet.
        assertTrue(finished.isFinishing());
        Intent request = new Intent(to, finished.getClass());
        // The request intent names the finished screen's class, and the shadow delivers its result
        // code and data to the caller's onActivityResult.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling lets the caller finish any UI updates its result handler posted.
        ShadowLooper.idleMainLooper();
    }

    /** Every text shown in the list's rows by views of these ids, in order. */
    private static List<String> texts(View parent, int... ids) {
        // A short idle first so rows posted by a recent change are laid out before they are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        collect(parent, ids, texts);
        return texts;
    }

    private static void collect(View view, int[] ids, List<String> texts) {
        for (int id : ids) {
            // Views are visited depth first, so texts come out in layout order; hidden or empty
            // views are skipped, and any view with a requested id is cast to TextView.
            if (view.getId() == id && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), ids, texts);
        }
    }

    /** Taps the row whose text view shows text. */
    private static void click(RecyclerView list, int textId, String text, int clickId) {
        // Only rows currently attached to the list are searched, so a target row must already be
        // laid out on screen.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(textId);
            // Line breaks in a label are compared as spaces, so a row wrapped over two lines still
            // matches its one-line text.
            if (shown != null && text.equals(shown.getText().toString().replace('\n', ' '))) {
                row.findViewById(clickId).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // On no match the failure message lists the texts that were visible, for that id.
        fail("no row " + text + " in " + texts(list, textId));
    }

    /** A finger drag on the bar from one value to another (the bar runs from 0 to 400 here). */
    private static void drag(RangeSeekBar bar, float from, float to) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Positions are proportional to the laid-out width; a zero width would put every touch at
        // x 0, hence the assertion.
        float width = bar.getWidth();
        assertTrue("bar not laid out", width > 0);
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and a fixed y of 5 px; the x of the down event
        // decides which end of the range is grabbed.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * from / 400f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * to / 400f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * to / 400f, 5, 0));
    }
}
