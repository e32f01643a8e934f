package talrinia.talrinia.com.talrinia.home;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.util.CustomRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
    }

    /**
     * Splash leads to Home, which shows the banners, sections and products of the backend's data file. With 32
     * products outside the sections the grid holds the first page (24) until it is scrolled toward its end.
     */
    @Test
    public void splashOpensHomeFilledFromTheBackend() throws Exception {
        JsonObject jacket = backend.table("products").values().stream()
                .filter(p -> "Chaqueta de cuero".equals(Backend.str(p, "name"))).findFirst().get();
        for (int i = 3; i <= 32; i++) {
            JsonObject copy = jacket.deepCopy();
            copy.remove("id");
            copy.addProperty("name", "Chaqueta " + i);
            backend.insert("products", copy, "id");
        }
        HomeActivity home = HomeScreen.open();
        settle();
        List<String> shown = HomeScreen.describe(home);

        assertEquals("Banners: 2", shown.get(0));
        assertEquals("Section: Destacados", shown.get(1));
        // newest first: the suit (2026-09-30) after the party dress (2026-11-02)
        assertEquals("  Vestido largo de fiesta (Pronovias) - 12,00€ / 7 días", shown.get(2));
        assertEquals("  Traje azul de hombre (Massimo Dutti) - 15,00€ / 7 días", shown.get(3));
        assertEquals("Section: Vestidos", shown.get(4));
        // the grid holds the products no section shows, in the search's default order
        List<String> grid = shown.subList(shown.indexOf("Grid:") + 1, shown.size());
        assertEquals(List.of("  Chaqueta de cuero (Zara) - 7,00€ / 7 días", "  Bolso de mano (Bimba y Lola) - 4,00€ / 7 días"), grid.subList(0, 2));

        // only the first page was asked for; the grid is no taller than the screen's scroll view and recycles its cards
        assertEquals(24, home.listProducts.size());
        assertEquals(1, (int) home.pageToLoad);
        CustomRecyclerView list = home.customRecyclerViewAllProducts;
        assertTrue(list.getHeight() <= home.nestedScrollViewContainer.getHeight());
        assertTrue(list.getChildCount() < 24);

        // scrolling toward the end brings the second page, once
        for (int i = 0; i < 40 && home.pageToLoad == 1; i++) {
            list.scrollBy(0, 200);
            settle();
        }
        Host.waitFor(() -> !home.loading);
        assertEquals(32, home.listProducts.size());
        assertEquals(32, home.listProducts.stream().map(Product::getId).distinct().count());
        assertEquals(32, list.getAdapter().getItemCount());
    }

    /** Runs a few frames of layout, and the answers of any request they make. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
