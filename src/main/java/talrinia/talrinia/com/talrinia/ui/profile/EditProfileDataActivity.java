/*
 * Lets the user change either their first and last name or their password, showing only one of two
 * panels depending on the mode passed in the launching intent. onCreate binds the views, reads the
 * mode, the Profile and the close type from the extras, then ponerVistasEnEstadoInicial picks the
 * panel and events wires the buttons. Each save button validates the fields locally and then calls
 * the PHP API through Retrofit, asynchronously. A successful name update changes the shared
 * profile field and returns it through backToActivityWithResult, which sets the activity result
 * and closes the screen according to typeClose. A 401 from either call sends the user to
 * LoginTypeActivity instead.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.PasswordUpdate;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.modelo.server.UserExtra;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.OptionEditableView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pantalla para editar datos del perfil de usuario
 *
 */
public class EditProfileDataActivity extends BaseActivity {

    /**
     * Chooses which panel the screen shows; the caller passes it as a Serializable extra under the
     * key "screenEditProfileData".
     */
    public enum ScreenEditProfileData {
        SCREEN_NAME_SURNAME, SCREEN_PASSWORD
    }

    public ImageView imageViewToolbarBack;

    public TextView textViewToolbarTitle;

    public LinearLayout linearLayoutNameSurname;

    public OptionEditableView optionEditableViewName;

    public OptionEditableView optionEditableViewSurname;

    public Button buttonSaveNameSurname;

    public LinearLayout linearLayoutPassword;

    public OptionEditableView optionEditableViewCurrentPassword;

    public OptionEditableView optionEditableViewNewPassword;

    public OptionEditableView optionEditableViewRepeatNewPassword;

    public Button buttonSaveNewPassword;

    /**
     * Read from the intent in onCreate; both ponerVistasEnEstadoInicial and the name save handler
     * branch on it.
     */
    public ScreenEditProfileData screenEditProfileData;

    /**
     * Profile handed in by the caller; its names pre-fill the name fields, and after a successful
     * server update it is changed in place and sent back as the result.
     */
    public Profile profile;

    /**
     * Passed to finishActivityWithBackTypeEntry when the screen closes, so the caller decides how
     * this activity exits.
     */
    public TypeEntry typeClose;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back, whether from the system or from the toolbar arrow, passes null, so the caller gets
        // RESULT_CANCELED and no profile.
        backToActivityWithResult(null);
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_profile_edit_data);

        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        textViewToolbarTitle = findViewById(R.id.textView_ToolbarTitle);
        linearLayoutNameSurname = findViewById(R.id.linearLayout_NameSurname);
        optionEditableViewName = findViewById(R.id.optionEditableView_Name);
        optionEditableViewSurname = findViewById(R.id.optionEditableView_Surname);
        buttonSaveNameSurname = findViewById(R.id.button_SaveNameSurname);
        linearLayoutPassword = findViewById(R.id.linearLayout_Password);
        optionEditableViewCurrentPassword = findViewById(R.id.optionEditableView_CurrentPassword);
        optionEditableViewNewPassword = findViewById(R.id.optionEditableView_NewPassword);
        optionEditableViewRepeatNewPassword = findViewById(R.id.optionEditableView_RepeatNewPassword);
        buttonSaveNewPassword = findViewById(R.id.button_SaveNewPassword);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        // The extras are read after the views are bound and before ponerVistasEnEstadoInicial,
        // which needs screenEditProfileData and profile.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            screenEditProfileData = bundle.containsKey("screenEditProfileData") ? ((EditProfileDataActivity.ScreenEditProfileData) bundle.getSerializable("screenEditProfileData")) : null;
            profile = bundle.containsKey("profile") ? ((Profile) bundle.getSerializable("profile")):null;
            // Unlike the other two extras, a missing close type falls back to TypeEntry.NONE
            // rather than null.
            typeClose = bundle.containsKey("typeClose") ? ((TypeEntry) bundle.getSerializable("typeClose")): TypeEntry.NONE;
        }

        ponerVistasEnEstadoInicial();
        events();
    }

    /**
     * Método para inicializar la actividad y hacerla visible en la primera visión
     */
    @SuppressLint("SetTextI18n")
    public final void ponerVistasEnEstadoInicial() {
        // Both panels are hidden first so that exactly one ends up visible: the name panel for
        // SCREEN_NAME_SURNAME, the password panel for the other mode.
        linearLayoutNameSurname.setVisibility(View.GONE);
        linearLayoutPassword.setVisibility(View.GONE);

        if(screenEditProfileData.equals(ScreenEditProfileData.SCREEN_NAME_SURNAME)) {
            textViewToolbarTitle.setText("Nombre y apellidos");
            linearLayoutNameSurname.setVisibility(View.VISIBLE);

            // Pre-fills the fields with the current names so the user edits rather than retypes
            // them.
            optionEditableViewName.setText(profile.getFirstName());
            optionEditableViewSurname.setText(profile.getLastName());
        } else {
            textViewToolbarTitle.setText("Cambiar contraseña");
            linearLayoutPassword.setVisibility(View.VISIBLE);
        }
    }

    public final void events() {

        /**
         * Boton de toolbar atrás
         */
        imageViewToolbarBack.setOnClickListener(view -> onBackPressed());

        /**
         * Botón para guardar nombre y apellidos
         */
        buttonSaveNameSurname.setOnClickListener(view -> {
            // The checks run in order and only the first failure is shown; for example, a name of
            // "Al" (2 characters) is rejected before the surname is even looked at.
            if(optionEditableViewName.getTextValue().length() < 3) {
                mostrarMensaje("TALRINIA", "Por favor, introduzca un nombre con al menos 3 caracteres.");
            }
            else if(optionEditableViewSurname.getTextValue().length() < 3) {
                mostrarMensaje("TALRINIA", "Por favor, introduzca un apellido con al menos 3 caracteres.");
            }
            else {
                if(screenEditProfileData.equals(ScreenEditProfileData.SCREEN_NAME_SURNAME)) {
                    // The request carries only the two names taken from the fields; profile itself
                    // is left untouched until the server confirms the change.
                    UserExtra userExtra = new UserExtra();
                    userExtra.setFirstName(optionEditableViewName.getTextValue());
                    userExtra.setLastName(optionEditableViewSurname.getTextValue());

                    updateUserExtraWS(userExtra);
                }
                else {
                    profile.setFirstNameForAccountBank(optionEditableViewName.getTextValue());
                    profile.setLastNameForAccountBank(optionEditableViewSurname.getTextValue());

                    backToActivityWithResult(profile);
                }
            }
        });

        /**
         * Botón para actualizar contraseña
         */
        buttonSaveNewPassword.setOnClickListener(view -> {
            // The keyboard is closed before any validation message or loading indicator appears.
            hideKeyboard(buttonSaveNewPassword);

            // Checks in order: the current password must be non-empty, the new one at least 5
            // characters, and the repeat must match exactly with case-sensitive String.equals;
            // "abcd" fails on length, while "abcde" against "abcdE" fails on the match.
            if(optionEditableViewCurrentPassword.getTextValue().isEmpty()) {
                mostrarMensaje("TALRINIA", "Por favor, introduzca su contraseña actual.");
            }
            else if(optionEditableViewNewPassword.getTextValue().length() < 5) {
                mostrarMensaje("TALRINIA", "Por favor, introduzca una nueva contraseña con al menos 5 caracteres.");
            }
            else if(!optionEditableViewNewPassword.getTextValue().equals(optionEditableViewRepeatNewPassword.getTextValue())) {
                mostrarMensaje("TALRINIA", "La nueva contraseña y repetir nueva contraseña no coinciden.");
            }
            else {
                updatePasswordWS(new PasswordUpdate(optionEditableViewCurrentPassword.getTextValue(), optionEditableViewNewPassword.getTextValue()));
            }
        });
    }

    /**
     * Método para actualizar el nombre y apellidos del usuario
     * @param userExtra - objeto con datos para actualizar
     */
    public void updateUserExtraWS(UserExtra userExtra) {
        // Shows a blocking loading indicator with 30000 passed as its limit; every callback path
        // below hides it before doing anything else.
        showLoading("Por favor, espere...", 30000);

        // A service is created for each call, and enqueue runs the request off the main thread,
        // with Retrofit on Android delivering the callbacks back on the main thread.
        APIInterfacePHP api = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        api.updateUserExtra(userExtra).enqueue(new Callback<UserExtra>() {
            @Override
            public void onResponse(@NonNull Call<UserExtra> call, @NonNull Response<UserExtra> response) {
                hideLoading();

                try {
                    // Success needs both a 2xx code and a parsed body; a 2xx with an empty body is
                    // not 401, so it reaches the throw below and ends in the generic error
                    // message.
                    if(response.isSuccessful() && response.body() != null) {
                        mostrarMensajeToastAUsuario("Datos actualizados correctamente");

                        // The names are copied from the request object, not from the response
                        // body, so profile holds exactly what the user typed.
                        profile.setFirstName(userExtra.getFirstName());
                        profile.setLastName(userExtra.getLastName());

                        // Logs the save as an "edit_profile" analytics event, passing the updated
                        // profile.
                        registerFirebaseEventClick(EditProfileDataActivity.class.getSimpleName(), "boton guardar", profile, "edit_profile");

                        backToActivityWithResult(profile);
                    }
                    else if(response.code() == 401) {
                        // On 401 the user is moved to the login screen without setting a result
                        // for the caller.
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                    }
                    else {
                        // Thrown on purpose so the catch below shows the generic error and reports
                        // it to Crashlytics, the same path used for any exception raised inside
                        // the try.
                        throw new RuntimeException("Error desconocido al actualizar los datos del usuario" + response.code());
                    }
                }
                catch (Exception e) {
                    mostrarMensaje("TALRINIA-LOG", "No se han podido actualizar los datos del usuario, por favor, vuelva a intentarlo más tarde. Si el problema persiste ponte en contacto con soporte@correo.example");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserExtra> call, @NonNull Throwable t) {
                // Called when no HTTP response arrived, such as a network error, so the message
                // asks the user to check their connection.
                hideLoading();
                mostrarMensaje("TALRINIA-LOG", "No se han podido actualizar los datos del usuario. Compruebe su conexión a internet y vuelva a intentarlo");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Método para actualizar la contraseña del usuario
     * @param passwordUpdate - objeto con datos para actualizar
     */
    public void updatePasswordWS(PasswordUpdate passwordUpdate) {
        showLoading("Por favor, espere...", 30000);

        APIInterfacePHP api = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        api.updatePassword(passwordUpdate).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                hideLoading();

                try {
                    // The response has a Void body, so any 2xx code counts as success.
                    if(response.isSuccessful()) {
                        registerFirebaseEventClick(EditProfileDataActivity.class.getSimpleName(), "boton guardar", null, "change_password");

                        mostrarMensajeToastAUsuario("La contraseña ha sido actualizada");
                        // Passes null, so a successful password change still reports
                        // RESULT_CANCELED; the caller cannot tell it apart from backing out by
                        // result code alone.
                        backToActivityWithResult(null);
                    }
                    else if(response.code() == 400 && response.errorBody() != null) {
                        // The error body is read as a string and parsed with Gson into the server
                        // error model, whose code says why the request was rejected.
                        ResponseErrorServerPHP rs = new GsonBuilder().create().fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);

                        // Code 3 is shown as a wrong current password and keeps the screen open
                        // for another try; any other code is thrown into the catch and reported to
                        // Crashlytics.
                        if(rs.getCode() == 3) {
                            mostrarMensaje("TALRINIA", "La contraseña actual introducida es incorrecta");
                        }
                        else {
                            throw new Exception("Error al actualizar la contraseña " + rs.getCode() + " " + rs.getMessage());
                        }
                    }
                    else if(response.code() == 401) {
                        // As with the name update, a 401 leads to the login screen with no result
                        // set.
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                    }
                    else {
                        throw new RuntimeException("Error desconocido: " + response.code());
                    }
                }
                catch (Exception e) {
                    mostrarMensaje("TALRINIA-LOG", "Se ha producido un error al actualizar la contraseña, por favor, vuelva a intentarlo más tarde. Si el problema persiste ponte en contacto con soporte@correo.example");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                hideLoading();
                // Network-level failure; unlike an HTTP error, no server response exists to
                // inspect.
                mostrarMensaje("TALRINIA-LOG", "No se ha podido actualizar la contraseña. Compruebe su conexión a internet y vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Método para cerrar esta actividad y devolver un objeto profile modificado a actividad anterior
     * @param profile - perfil a devolver a actividad anterior
     */
    public final void backToActivityWithResult(Profile profile) {
        // An intent is always set as the result, though it carries the "profile" extra only on the
        // RESULT_OK path.
        Intent intent = new Intent();

        if(profile != null) {
            // Profile is put as an extra so the caller can read the updated names from the result
            // intent.
            intent.putExtra("profile", profile);
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }

        // Closing goes through the base class helper with typeClose, the value read in onCreate,
        // rather than calling finish directly.
        finishActivityWithBackTypeEntry(typeClose);
    }
}
