/*
 * Checks the signed-in user's own profile and settings screens in Robolectric, against the backend
 * that Host.start() brings up for each test. AccountFlow registers each user through the backend's
 * HTTP endpoints under a new e-mail. It then signs in on the real login screen and follows the
 * started intents to the profile or to settings, and next() builds each following screen from its
 * recorded intent. After driving a screen, the tests read the backend's stored user rows
 * (userByEmail, Backend.str) or the alert text to check the result. Alerts are asserted at once
 * when the screen decides them itself, and waited for when they come back from the server.
 */
package talrinia.talrinia.com.talrinia.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.SelectPhotoActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileDataActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileDataBankAccountActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileDataPaymentMethodAddActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileDataPaymentMethodListActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrinia.talrinia.com.talrinia.profile.AccountFlow.PASSWORD;
import static talrinia.talrinia.com.talrinia.profile.AccountFlow.alert;
import static talrinia.talrinia.com.talrinia.profile.AccountFlow.next;

/** The own profile and its settings: data, password, bank account, cards, log out and delete account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets a backend from Host.start(), and the API client is fetched again before
        // the first call.
        backend = Host.start();
        ApiClientPHP.getClient(true);
    }

    /** The drawer's profile entry shows the stored user; a new photo goes up and the photo warning goes. */
    @Test
    public void ownProfileShowsWhatWasStoredAndTakesANewPhoto() throws Exception {
        // A new user has no products, no ratings and no photo, so the counts read 0 and the photo
        // warning shows.
        String email = AccountFlow.register("Irene");
        ProfileSelfActivity profile = AccountFlow.openOwnProfile(email);
        assertEquals("Irene", profile.textViewUserName.getText().toString());
        assertEquals("0", profile.textViewTabNumMisProductos.getText().toString());
        assertEquals("0", profile.textViewTabNumValoraciones.getText().toString());
        assertEquals(View.VISIBLE, profile.linearLayoutWarningPhoto.getVisibility());

        profile.circularImageViewUserPhoto.performClick();
        // Tapping the photo should start SelectPhotoActivity for a result with request code 3.
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(3, picker.requestCode);
        // An 8×8 JPEG is written to the cache directory so the app has a real file to upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the file path back as the picker's result under "filePathSelected". After the
        // upload the warning hides and the stored avatarUrl should start with "images/".
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("filePathSelected", photo.getPath()));
        Host.waitFor(() -> profile.linearLayoutWarningPhoto.getVisibility() == View.GONE);
        assertTrue(Backend.str(backend.userByEmail(email), "avatarUrl").startsWith("images/"));
    }

    /** Settings, name and surname: the checks, then the change is stored; Home also sent the app's version. */
    @Test
    public void changeName() throws Exception {
        String email = AccountFlow.register("Olga");
        EditProfileActivity settings = AccountFlow.openSettings(email);
        Host.waitFor(() -> backend.userByEmail(email).has("versionCodeAndroid"));   // checkHaveToUpdateUserExtras from Home
        settings.textViewEditProfileNameSurname.performClick();
        EditProfileDataActivity data = next(settings, EditProfileDataActivity.class);
        assertEquals("Olga", data.optionEditableViewName.getTextValue());

        // "Ol" has 2 characters, under the minimum of 3. The alert is checked without waiting
        // because the screen decides it itself.
        data.optionEditableViewName.setText("Ol");
        data.buttonSaveNameSurname.performClick();
        assertEquals("Por favor, introduzca un nombre con al menos 3 caracteres.", alert());

        data.optionEditableViewName.setText("Olimpia");
        data.optionEditableViewSurname.setText("Serrano");
        data.buttonSaveNameSurname.performClick();
        Host.waitFor(data::isFinishing);
        // The first name is expected to be stored as visualName and the surname as lastName.
        assertEquals("Olimpia", Backend.str(backend.userByEmail(email), "visualName"));
        assertEquals("Serrano", Backend.str(backend.userByEmail(email), "lastName"));
    }

    /** Settings, password: the checks and a wrong current password are refused; then the new one signs in. */
    @Test
    public void changePasswordThenSignInWithTheNewOne() throws Exception {
        String email = AccountFlow.register("Pilar");
        EditProfileActivity settings = AccountFlow.openSettings(email);
        settings.textViewEditProfilePassword.performClick();
        EditProfileDataActivity data = next(settings, EditProfileDataActivity.class);
        data.optionEditableViewCurrentPassword.setText("otra-clave");
        data.optionEditableViewNewPassword.setText("nueva1234");
        // The repeated password differs from the new one, so the screen refuses it before anything
        // is sent.
        data.optionEditableViewRepeatNewPassword.setText("nueva9999");
        data.buttonSaveNewPassword.performClick();
        assertEquals("La nueva contraseña y repetir nueva contraseña no coinciden.", alert());

        data.optionEditableViewRepeatNewPassword.setText("nueva1234");
        data.buttonSaveNewPassword.performClick();
        // A wrong current password can only be known from the server's answer, so this alert is
        // waited for.
        Host.waitFor(() -> "La contraseña actual introducida es incorrecta".equals(alert()));

        data.optionEditableViewCurrentPassword.setText(PASSWORD);
        data.buttonSaveNewPassword.performClick();
        // With the right current password the screen finishes, and a toast confirms the change.
        Host.waitFor(data::isFinishing);
        assertEquals("La contraseña ha sido actualizada", ShadowToast.getTextOfLatestToast());

        // The old password should now be refused, and the new one should reach Home.
        AccountFlow.login(email, PASSWORD);
        assertTrue(alert().startsWith("El usuario no existe o la contraseña"));
        next(AccountFlow.login(email, "nueva1234"), HomeActivity.class);
    }

    /** Settings, bank account: no account yet shows the form; a wrong IBAN is refused, a valid one saved. */
    @Test
    public void wrongIbanIsRefusedAndAValidOneSaved() throws Exception {
        String email = AccountFlow.register("Rosa");
        EditProfileActivity settings = AccountFlow.openSettings(email);
        settings.textViewEditProfileBankAccount.performClick();
        EditProfileDataBankAccountActivity bank = next(settings, EditProfileDataBankAccountActivity.class);
        // The bank screen first loads the stored account, and a user with none is shown the form
        // for a new one.
        Host.waitFor(() -> bank.withoutConexionView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, bank.linearLayoutNewAccount.getVisibility());

        // This IBAN differs from the valid one below only in its last digit, and the screen
        // refuses it without a server call.
        bank.optionEditableViewIBAN.setText("ES9121000418450200051333");
        bank.buttonSave.performClick();
        assertEquals("Por favor, introduzca un número de IBAN correcto.", alert());

        bank.optionEditableViewIBAN.setText("");
        // The field is emptied, then the valid IBAN is typed in lower case. It should read back
        // upper-cased and grouped in fours.
        bank.optionEditableViewIBAN.setText("es9121000418450200051332");
        assertEquals("ES91 2100 0418 4502 0005 1332", bank.optionEditableViewIBAN.getTextValue());
        bank.buttonSave.performClick();
        Host.waitFor(() -> bank.linearLayoutStatusAccount.getVisibility() == View.VISIBLE);
        // The status text masks the account down to its last four digits, 1332.
        assertEquals("Su cuenta bancaria ****1332 se encuentra en proceso de validación.", bank.textViewInfoStatusBankAccount.getText().toString());

        // Opened again, the screen shows the stored account.
        settings.textViewEditProfileBankAccount.performClick();
        EditProfileDataBankAccountActivity again = next(settings, EditProfileDataBankAccountActivity.class);
        Host.waitFor(() -> again.linearLayoutStatusAccount.getVisibility() == View.VISIBLE);
        // A second bank screen, opened from the same settings, should show the same stored
        // account.
        assertEquals(bank.textViewInfoStatusBankAccount.getText().toString(), again.textViewInfoStatusBankAccount.getText().toString());
    }

    /** Settings, payment methods: the list is what Stripe holds (none); a new card is refused while unpaid. */
    @Test
    public void addingACardIsRefusedWhileUnpaid() throws Exception {
        String email = AccountFlow.register("Sonia");
        EditProfileActivity settings = AccountFlow.openSettings(email);
        settings.textViewEditProfilePaymentMethods.performClick();
        EditProfileDataPaymentMethodListActivity list = next(settings, EditProfileDataPaymentMethodListActivity.class);
        Host.waitFor(() -> list.linearLayoutContent.getVisibility() == View.VISIBLE);
        // No card has been added, so the list is empty. By then the user should have a Stripe
        // customer id starting "cus_".
        assertEquals(0, list.recyclerViewListPaymentMethods.getAdapter().getItemCount());
        assertTrue(Backend.str(backend.userByEmail(email), "stripeCustomerId").startsWith("cus_"));

        list.textViewAddCard.performClick();
        EditProfileDataPaymentMethodAddActivity add = next(list, EditProfileDataPaymentMethodAddActivity.class);
        add.editTextCardNumber.setText("4242424242424242");
        add.editTextCardDate.setText("1230");
        add.editTextCardCVC.setText("123");
        // Sending the test card should bring back the refusal alert, and the add screen should
        // stay open.
        add.buttonAddCreditCard.performClick();
        Host.waitFor(() -> "La tarjeta introducida ha sido rechazada".equals(alert()));
        assertTrue(!add.isFinishing());
    }

    /** Settings, payment methods with the session ended on the server: the key is refused and the screen shows its error, not the loader. */
    @Test
    public void paymentMethodsShowTheErrorWhenTheSessionEnded() throws Exception {
        String email = AccountFlow.register("Nuria");
        EditProfileActivity settings = AccountFlow.openSettings(email);
        // The user's tokens are revoked on the server while the app still holds them, so the next
        // request is made with a key the server refuses.
        backend.revokeTokens(backend.userByEmail(email).get("userId").getAsLong());   // signed out on the server
        settings.textViewEditProfilePaymentMethods.performClick();
        EditProfileDataPaymentMethodListActivity list = next(settings, EditProfileDataPaymentMethodListActivity.class);
        Host.waitFor(() -> list.withoutConexionView.linearLayoutWithoutConexion.getVisibility() == View.VISIBLE);
        // On the refused key the error view shows, while the loader and the list content stay
        // hidden.
        assertEquals(View.GONE, list.withoutConexionView.linearLayoutLoading.getVisibility());
        assertTrue(list.withoutConexionView.textViewWithoutConexion.getText().toString().startsWith("Se ha producido un error al realizar la conexión."));
        assertEquals(View.GONE, list.linearLayoutContent.getVisibility());
    }

    /** Settings, delete account: after confirming, the app goes to sign-in and the account no longer signs in. */
    @Test
    public void deleteAccountThenSignInFails() throws Exception {
        String email = AccountFlow.register("Teresa");
        EditProfileActivity settings = AccountFlow.openSettings(email);
        settings.textViewDeleteAccount.performClick();
        // The delete button asks for confirmation first, so the test presses the alert's positive
        // button.
        AccountFlow.confirm();
        next(settings, LoginTypeActivity.class);
        // After deletion the app's access token is gone, and the backend has no user under that
        // e-mail.
        assertNull(Utilities.getAccessToken());
        assertNull(backend.userByEmail(email));

        AccountFlow.login(email, PASSWORD);
        // Signing in with the deleted account should bring up the same alert as a wrong password.
        assertTrue(alert().startsWith("El usuario no existe o la contraseña"));
    }
}
