/*
 * Shows the profile settings list and turns each tap into a navigation or an account action. The
 * name and password entries open the same edit screen with the stored profile, and a profile sent
 * back from it is saved again through onActivityResult. The bank account and payment method
 * entries open their own screens. Log out and a confirmed account deletion both end in goToLogin,
 * which clears the stored tokens, rebuilds the API client and opens the login type screen.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings screen opened from the own profile: entries to the user's data, bank account and
 * payment methods, log out and delete account.
 */
public class EditProfileActivity extends BaseActivity {

    public ImageView imageViewToolbarBack;
    public TextView textViewEditProfileNameSurname;
    public TextView textViewEditProfilePassword;
    public TextView textViewEditProfileBankAccount;
    public TextView textViewEditProfilePaymentMethods;
    public TextView textViewLogOut;
    public TextView textViewDeleteAccount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        textViewEditProfileNameSurname = findViewById(R.id.textView_EditProfileNameSurname);
        textViewEditProfilePassword = findViewById(R.id.textView_EditProfilePassword);
        textViewEditProfileBankAccount = findViewById(R.id.textView_EditProfileBankAccount);
        textViewEditProfilePaymentMethods = findViewById(R.id.textView_EditProfilePaymentMethods);
        textViewLogOut = findViewById(R.id.textView_LogOut);
        textViewDeleteAccount = findViewById(R.id.textView_DeleteAccount);
        ponerStatusBarColorClaro(R.color.blanco_ffffff);
        // This must follow the findViewById calls above, because every listener in loadEvents is
        // set on one of these fields, and they are null until then.
        loadEvents();
    }

    public final void loadEvents() {
        imageViewToolbarBack.setOnClickListener(view -> onBackPressed());
        // Both entries go through openEditProfileData and differ only in the screen value they
        // pass.
        textViewEditProfileNameSurname.setOnClickListener(view -> openEditProfileData(EditProfileDataActivity.ScreenEditProfileData.SCREEN_NAME_SURNAME));
        textViewEditProfilePassword.setOnClickListener(view -> openEditProfileData(EditProfileDataActivity.ScreenEditProfileData.SCREEN_PASSWORD));
        textViewEditProfileBankAccount.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The bank account screen gets typeClose LEFT, the same transition this screen uses in
            // onBackPressed when it finishes.
            bundle.putSerializable("typeClose", TypeEntry.LEFT);
            cambiarPantalla(EditProfileDataBankAccountActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });
        textViewEditProfilePaymentMethods.setOnClickListener(view ->
                cambiarPantalla(EditProfileDataPaymentMethodListActivity.class, TypeEntry.RIGHT, false, 0, null, false));
        textViewLogOut.setOnClickListener(view -> {
            // The event is logged before goToLogin clears the tokens, with the registration mode
            // read from Utilities.
            registerFirebaseEventLogOut(Utilities.getRegistrationMode());
            goToLogin();
        });
        // Nothing is deleted until the user confirms: only the positive button calls wsDeleteUser,
        // and the negative one does nothing here.
        textViewDeleteAccount.setOnClickListener(view ->
                showMessage("Talrinia", "¿Estás seguro de que quieres eliminar tu cuenta? Se borrarán todos tus datos.", "Sí, eliminar", "Cancelar",
                        true, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                            @Override
                            public void onClickNegativeButton() {
                            }

                            @Override
                            public void onClickPositiveButton() {
                                wsDeleteUser();
                            }
                        }));
    }

    /**
     * The name screen starts from the stored profile; a changed profile comes back to
     * onActivityResult.
     */
    public final void openEditProfileData(EditProfileDataActivity.ScreenEditProfileData screen) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("screenEditProfileData", screen);
        bundle.putSerializable("profile", Utilities.getUserProfile());
        bundle.putSerializable("typeClose", TypeEntry.LEFT);
        cambiarPantalla(EditProfileDataActivity.class, TypeEntry.RIGHT, false, 1, bundle, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the request code 1 that openEditProfileData passes, finished with
        // RESULT_OK and carrying a profile extra, replaces the stored profile. A cancelled edit
        // leaves it as it was.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra("profile")) {
            Utilities.putUserProfile((Profile) data.getSerializableExtra("profile"));
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar arrow also calls this method, so both ways out use the LEFT transition.
        finishActivityWithBackTypeEntry(TypeEntry.LEFT);
    }

    public final void goToLogin() {
        // The tokens are cleared first, because rebuilding the client below relies on them already
        // being null.
        Utilities.putAccessToken(null);
        Utilities.putRefreshToken(null);
        // Rebuilt without the bearer header, which the client decides only when it is built.
        ApiClientPHP.getClient(true);
        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, true, 0, null, true);
    }

    public final void wsDeleteUser() {
        // Every branch of both callbacks hides this indicator before anything else is shown.
        showLoading("Por favor, espere..", 20000);
        // getClient(false) does not ask for the rebuilt client that goToLogin requests with true.
        Call<Void> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).deleteUser();
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    // The deletion event is recorded only for a successful response, before
                    // goToLogin clears the tokens.
                    registerFirebaseEventClick(EditProfileActivity.class.getSimpleName(), "texto eliminar cuenta", null, Constantes.EVENT_DELETE_ACCOUNT);
                    goToLogin();
                } else if (response.code() == 401) {
                    goToLogin();
                } else {
                    mostrarMensaje("TALRINIA", "No se ha podido eliminar la cuenta. Inténtelo de nuevo en unos minutos o pongase en contacto con Talrinia.");
                    // Any other status is shown as a generic error and sent to Crashlytics with
                    // its code; for example, a 500 is recorded with 500 at the end of the message.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido al eliminar la cuenta " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                hideLoading();
                // onFailure covers requests that got no HTTP response at all, such as a lost
                // connection, which is why this message is about the connection.
                mostrarMensaje("TALRINIA", "No se ha podido eliminar la cuenta. Compruebe su conexión a internet y vuelva a intentarlo");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
