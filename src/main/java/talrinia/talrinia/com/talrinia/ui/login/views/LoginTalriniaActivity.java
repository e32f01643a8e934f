/*
 * Email and password login screen. The login button validates both fields and calls
 * wsLoginTalrinia, which posts the credentials. On success it stores the access and refresh tokens
 * and chains into wsGetDataProfileSelf, which fetches the profile using the client from
 * getClient(true). Only when that second call succeeds is the profile saved, the
 * notification-token service started and HomeActivity opened as a fresh task. The loader shown by
 * the first call stays up across the chain and is closed by whichever callback ends it.
 */
package talrinia.talrinia.com.talrinia.ui.login.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaeger.library.StatusBarUtil;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.RegistrationMode;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.NotificationTokenService;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyAuthenticate;
import talrinia.talrinia.com.talrinia.ui.login.model.ResponseBodyAuthenticate;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginTalriniaActivity extends BaseActivity {

    /** The editText email. */
    public EditText editTextEmail;

    /** The editText password. */
    public EditText editTextPassword;

    /** The button login. */
    public Button buttonLogin;

    /** The textView password forget. */
    public TextView textViewPasswordForget;

    /** The imageView back, imageViewExit. */
    public ImageView imageViewBack, imageViewExit;

    // region LIFE CYCLE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Establecemos el contenido de la activity
        setContentView(R.layout.activity_login_talrinia);

        // Views must be bound before loadEvents runs, because its listeners read these fields.
        imageViewBack = findViewById(R.id.imageView_Back);
        imageViewExit = findViewById(R.id.imageView_Exit);
        editTextEmail = findViewById(R.id.editText_Email);
        editTextPassword = findViewById(R.id.editText_Password);
        buttonLogin = findViewById(R.id.button_Login);
        textViewPasswordForget = findViewById(R.id.textView_PasswordForget);

        // Le indicamos al status bar que queremos que sea cristal
        StatusBarUtil.setTransparent(getActivity());

        loadEvents();
    }

    @Override
    public void onBackPressed(){
        // Back returns to LoginTypeActivity through cambiarPantalla instead of finishing; the back
        // arrow calls this method as well.
        this.cambiarPantalla(LoginTypeActivity.class, TypeEntry.LEFT, true, 0, null, false);
    }

    // endregion

    // region METODOS PRIVADOS

    public final void loadEvents(){
        this.imageViewBack.setOnClickListener(v -> onBackPressed());
        this.imageViewExit.setOnClickListener(v -> finish());

        this.buttonLogin.setOnClickListener(v-> {
            registerFirebaseEventClick(LoginTalriniaActivity.class.getSimpleName(), "boton iniciar sesion", null, null);
            // Email is checked first, then a non-empty trimmed password. For example, a password
            // of only spaces trims to length 0 and is rejected.
            if (!Utilities.isEmailValid(this.editTextEmail.getText().toString().trim())) {
                this.mostrarMensaje("TALRINIA", "Debe introducir un correo electrónico válido.");
            }else if (this.editTextPassword.getText().toString().trim().length() == 0) {
                this.mostrarMensaje("TALRINIA", "Debe introducir una contraseña.");
            }else {
                // Both fields are trimmed again when the request is built, so the values sent
                // match the ones just validated.
                this.wsLoginTalrinia(new RequestBodyAuthenticate(this.editTextEmail.getText().toString().trim(), this.editTextPassword.getText().toString().trim()));
            }
        });

        this.textViewPasswordForget.setOnClickListener(view -> {
            registerFirebaseEventClick(LoginTalriniaActivity.class.getSimpleName(), "texto olvidaste tu contraseña", null, "access_reset_password");
            cambiarPantalla(LoginResetPasswordActivity.class, TypeEntry.RIGHT, true, 0, null, false);
        });
    }

    // endregion

    // region LLAMADAS A SERVICIOS

    public final void wsLoginTalrinia(RequestBodyAuthenticate requestBodyAuthenticate) {
        // Passes 20 * 1000 = 20000 along with the message. Unlike registration, the success path
        // leaves this loader open for wsGetDataProfileSelf to close.
        this.showLoading("Por favor, espere..", 20 * 1000);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).loginTalrinia(requestBodyAuthenticate).enqueue(new Callback<ResponseBodyAuthenticate>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBodyAuthenticate> call, @NonNull Response<ResponseBodyAuthenticate> response) {
                try {
                    // Both tokens are saved before the profile request is issued, so that request
                    // starts only once they are stored.
                    if (response.isSuccessful() && response.body() != null) {
                        // Guardamos en nuestras SharedPreferences el accessToken
                        Utilities.putAccessToken(response.body().getAccessToken());

                        // Guardamos en nuestras SharedPreferences el refreshToken
                        Utilities.putRefreshToken(response.body().getRefreshToken());

                        // Passing false skips a second showLoading, because the loader from this
                        // call is still visible; the profile call's onResponse and onFailure both
                        // hide it.
                        wsGetDataProfileSelf(false);
                    } else {
                        // The loader is closed before parsing, because every branch of this 400
                        // path ends in a dialog.
                        if (response.code() == 400 && response.errorBody() != null) {
                            hideLoading();
                            GsonBuilder gsonBuilder = new GsonBuilder();

                            Gson gson = gsonBuilder.create();
                            // Reading or parsing the error body can throw, and such exceptions
                            // also reach the catch below.
                            ResponseErrorServerPHP responseErrorServerPHP = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);

                            // Se controlan los errores mas comunes
                            if (responseErrorServerPHP.getCode() == 1){ // USUARIO NO ACTIVADO
                                // Code 1 means the account exists but is not activated; the
                                // message includes the username that was sent in the request.
                                mostrarMensaje("TALRINIA", "El usuario todavía no esta activo, debes activarlo desde el correo que hemos enviado a " + requestBodyAuthenticate.getUsername() + "\n\nRevisa tu bandeja de spam y si sigues sin encontrarlo haz de nuevo el registro.\n\nSi aún así no logras validar tu usuario ponte en contacto con soporte@tienda.example");

                            } else if (responseErrorServerPHP.getCode() == 2 ||
                                       responseErrorServerPHP.getCode() == 3){ // USUARIO NO EXISTE O PASSWORD INCORRECTO
                                // Codes 2 and 3 share one message, which does not say which of the
                                // two applies.
                                mostrarMensaje("TALRINIA", "El usuario no existe o la contraseña introducida es incorrecta.");

                            } else { // CUALQUIER OTRO ERROR LANZA UNA EXCEPTION
                                // Any other code is wrapped in an Exception carrying the code and
                                // the server message, then handled by the catch.
                                throw new Exception("Error al realizar el login con talrinia " + responseErrorServerPHP.getCode() + " " + responseErrorServerPHP.getMessage());
                            }

                        } else {
                            // Reached by statuses other than 400, by a 400 without an error body,
                            // and by a 2xx with a null body.
                            throw new RuntimeException("Error desconocido al realizar el login con talrinia " + response.code());
                        }
                    }

                } catch (Exception e) {
                    // hideLoading is needed here because the success path and the non-400 errors
                    // have not closed the loader yet.
                    hideLoading();
                    mostrarMensaje("TALRINIA", "Se ha producido un error al realizar el login, por favor, vuelva a intentarlo más tarde. Si el problema persiste ponte en contacto con soporte@tienda.example");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBodyAuthenticate> call, @NonNull Throwable t) {
                // Handles a failure with no usable response: closes the loader, shows the
                // connection message and records the throwable.
                hideLoading();
                mostrarMensaje("TALRINIA", "Se ha producido un error de conexión, por favor, vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    public void wsGetDataProfileSelf(boolean mostrarLoading) {
        // Shows a loader only when asked. Callers that already show one, such as wsLoginTalrinia,
        // pass false.
        if (mostrarLoading) this.showLoading("Por favor, espere..", 20 * 1000);

        // Uses getClient(true), unlike the login and register calls, which pass false.
        ApiClientPHP.getClient(true).create(APIInterfacePHP.class).getDataProfileSelf().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
                // Hidden before branching, so both outcomes leave the loader closed, including the
                // one opened by wsLoginTalrinia.
                hideLoading();

                if (response.isSuccessful()) {
                    // Guardamos el perfil del usuario en SharedPreferences
                    Utilities.putUserProfile(response.body());

                    // Guardamos el token de la notificación a vacio
                    Utilities.putNotificationToken("");

                    // Guardamos en nuestras sharedPreferences el lasTimeUpdateUserExtra a 20000101
                    Utilities.putLasTimeUpdateUserExtra("20000101");

                    // Registramos en el servicio de firebase que un usuario ha iniciado sesion
                    registerFirebaseEventLogin(LoginTalriniaActivity.class.getSimpleName(), RegistrationMode.TALRINIA);

                    // Iniciamos el servicio del token de las notificaciones
                    startService(new Intent(getActivity(), NotificationTokenService.class));

                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    // CLEAR_TASK combined with NEW_TASK removes every activity in the current
                    // task, so pressing back from HomeActivity does not return to the login
                    // screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // On a non-2xx status the user stays on this screen, and the response's string
                    // form is sent to Crashlytics inside a new Exception.
                    mostrarMensaje("TALRINIA", "Se ha producido un error al obtener los datos de usuario, por favor, vuelva a intentarlo más tarde.\n\nSi el problema persiste ponte en contacto con soporte@tienda.example");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
                hideLoading();
                // Uses the same user-facing wording as the non-2xx branch, without the closing
                // line, and records the throwable instead of a built Exception.
                mostrarMensaje("TALRINIA", "Se ha producido un error al obtener los datos de usuario, por favor, vuelva a intentarlo más tarde.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    // endregion


}
