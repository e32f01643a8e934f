package talrinia.talrinia.com.talrinia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talrinia.talrinia.com.talrinia.home.HomeScreen;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;

/**
 * The start (README): the backend stand-in, then the app from SplashActivity to the home screen, whose
 * content it prints. Not part of the test count (its name matches no test pattern of surefire's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        HomeActivity home = HomeScreen.open();
        System.out.println("=== Talrinia: home screen ===");
        for (String line : HomeScreen.describe(home)) System.out.println(line);
    }
}
