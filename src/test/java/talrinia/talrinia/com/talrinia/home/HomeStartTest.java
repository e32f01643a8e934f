package talrinia.talrinia.com.talrinia.home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Splash leads to Home, which shows the banners, sections and products of the backend's data file. */
    @Test
    public void splashOpensHomeFilledFromTheBackend() {
        HomeActivity home = HomeScreen.open();
        List<String> shown = HomeScreen.describe(home);

        assertEquals("Banners: 2", shown.get(0));
        assertEquals("Section: Destacados", shown.get(1));
        // newest first: the suit (2026-09-30) after the party dress (2026-11-02)
        assertEquals("  Vestido largo de fiesta (Pronovias) - 12,00€ / 7 días", shown.get(2));
        assertEquals("  Traje azul de hombre (Massimo Dutti) - 15,00€ / 7 días", shown.get(3));
        assertEquals("Section: Vestidos", shown.get(4));
        // the grid holds the products no section shows, in the search's default order
        List<String> grid = shown.subList(shown.indexOf("Grid:") + 1, shown.size());
        assertEquals(List.of("  Chaqueta de cuero (Zara) - 7,00€ / 7 días", "  Bolso de mano (Bimba y Lola) - 4,00€ / 7 días"), grid);
    }
}
