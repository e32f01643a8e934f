/*
 * Checks where each entry of the home screen's drawer leads, first signed out and then signed in,
 * against the backend that Host.start runs. openHome has to come after any sign-in, because it
 * waits for the drawer's user data to appear. tap clicks an entry and reads the screen it started
 * as a short class name plus request code, and screen builds the expected value in that same form.
 * Signed out, the entries that need an account ask for LoginTypeActivity with request code 4;
 * signed in, each opens its own screen with -1.
 */
package talrinia.talrinia.com.talrinia.login;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddProductActivity;
import talrinia.talrinia.com.talrinia.ui.category.views.CatalogActivity;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatListActivity;
import talrinia.talrinia.com.talrinia.ui.comun.TermsAndConditionsActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.MenuDrawerView;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentListActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private HomeActivity home;
    private MenuDrawerView menu;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Makes the app's client anew, as the login screen does, before any screen of the test
        // uses it.
        ApiClientPHP.getClient(true);
    }

    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu = home.menuDrawerView;
        // The user data block turns visible once the drawer has been filled in, whether signed in
        // or not. Waiting for it keeps the taps from running on a drawer that is not finished yet.
        Host.waitFor(() -> menu.linearLayoutUserData.getVisibility() == View.VISIBLE);
    }

    /** Taps the entry and returns the screen it opened (class name) and its request code. */
    private String tap(View entry) {
        entry.performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // A plain startActivity is recorded with request code -1, so a result such as
        // ".ui.help.HelpActivity/-1" means the entry opened its screen without asking for a
        // result.
        return started.intent.getComponent().getShortClassName() + "/" + started.requestCode;
    }

    private static String screen(Class<?> cls, int requestCode) {
        // Removes the package prefix so the value matches the short name that tap returns:
        // HelpActivity with -1 gives ".ui.help.HelpActivity/-1".
        return cls.getName().replace("talrinia.talrinia.com.talrinia", "") + "/" + requestCode;
    }

    @Test
    public void signedOutTheEntriesThatNeedAnAccountAskToSignIn() {
        openHome();
        assertEquals(View.VISIBLE, menu.textViewLogin.getVisibility());
        for (View entry : new View[]{menu.circularImageViewUserPhoto, menu.linearLayoutNewProduct, menu.linearLayoutMessages,
                menu.linearLayoutRents, menu.linearLayoutProfile}) {
            assertEquals(screen(LoginTypeActivity.class, 4), tap(entry));
        }
        assertEquals(screen(HelpActivity.class, -1), tap(menu.linearLayoutHelp));
    }

    @Test
    public void signedInEachEntryOpensItsScreen() throws Exception {
        String email = Accounts.email("menu");
        Accounts.register(email, "Alba");
        // The tokens are stored before openHome, so the drawer built there sees a signed-in user
        // and shows the name.
        Accounts.keep(Accounts.authenticate(email));
        openHome();
        assertEquals("Alba", menu.textViewUserName.getText().toString());

        assertEquals(screen(ProfileSelfActivity.class, -1), tap(menu.circularImageViewUserPhoto));
        assertEquals(screen(AddProductActivity.class, -1), tap(menu.linearLayoutNewProduct));
        assertEquals(screen(ChatListActivity.class, -1), tap(menu.linearLayoutMessages));
        assertEquals(screen(RentListActivity.class, -1), tap(menu.linearLayoutRents));
        assertEquals(screen(ProfileSelfActivity.class, -1), tap(menu.linearLayoutProfile));
        assertEquals(screen(HelpActivity.class, -1), tap(menu.linearLayoutHelp));
        assertEquals(screen(TermsAndConditionsActivity.class, -1), tap(menu.linearLayoutTermsAndConditions));
        menu.linearLayoutCategorys.performClick();
        Intent catalogue = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CatalogActivity.class.getName(), catalogue.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so if the category extra were missing the check would
        // fail instead of passing.
        assertEquals(2, catalogue.getIntExtra("category", 0));
    }
}
