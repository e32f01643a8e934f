/*
 * Registration screen for an email account: it collects first name, last name, email and password,
 * requires the terms checkbox, and posts the data to the PHP backend. onCreate binds the views and
 * then calls loadViews, which shows the form panel, and loadEvents, which wires every listener. A
 * valid submit first fetches the Firebase messaging token asynchronously, then calls
 * wsRegisterWithTalrinia from that callback. On success the form panel is hidden and the
 * information panel is shown in its place; failures are reported in a dialog and sent to
 * Crashlytics.
 */
package talrinia.talrinia.com.talrinia.ui.login.views;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaeger.library.StatusBarUtil;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.RegistrationMode;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.TermsAndConditionsActivity;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyRegisterTalrinia;
import talrinia.talrinia.com.talrinia.ui.login.model.ResponseBodyRegisterTalrinia;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Class LoginRegisterActivity.
 */
public class LoginRegisterActivity extends BaseActivity {

    // region VARIABLES

    /** The imageView back, imageViewExit. */
    public ImageView imageViewBack, imageViewExit;

    /** The linearLayout register, linearLayoutInformationBeforeRegister. */
    public LinearLayout linearLayoutRegister, linearLayoutInformationBeforeRegister;

    /** The editText first name, editText last name, editText email password. */
    public EditText editTextFirstName, editTextLastName, editTextEmail, editTextPassword;

    /** The checkBoxAcceptTermsAndConditions. */
    public CheckBox checkBoxAcceptTermsAndConditions;

    /** The checkBoxAcceptNewsletter. */
    public CheckBox checkBoxAcceptNewsletter;

    /** The textViewAcceptTermsAndConditions. */
    public TextView textViewAcceptTermsAndConditions;

    /** The buttonRegister, buttonGoToLogin. */
    public Button buttonRegister, buttonGoToLogin;

    // endregion

    // region LIFE CYCLE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Establecemos el contenido de la activity
        setContentView(R.layout.activity_login_register);

        imageViewBack = findViewById(R.id.imageView_Back);
        imageViewExit = findViewById(R.id.imageView_Exit);
        linearLayoutRegister = findViewById(R.id.linearLayout_Register);
        editTextFirstName = findViewById(R.id.editText_FirstName);
        editTextLastName = findViewById(R.id.editText_LastName);
        editTextEmail = findViewById(R.id.editText_Email);
        editTextPassword = findViewById(R.id.editText_Password);
        checkBoxAcceptTermsAndConditions = findViewById(R.id.checkBox_AcceptTermsAndConditions);
        textViewAcceptTermsAndConditions = findViewById(R.id.textView_AcceptTermsAndConditions);
        checkBoxAcceptNewsletter = findViewById(R.id.checkBox_AcceptNewsletter);
        buttonRegister = findViewById(R.id.button_Register);
        linearLayoutInformationBeforeRegister = findViewById(R.id.linearLayout_InformationBeforeRegister);
        buttonGoToLogin = findViewById(R.id.button_GoToLogin);

        // Le indicamos al status bar que queremos que sea cristal
        StatusBarUtil.setTransparent(getActivity());

        // loadViews resets the panels to show the form. loadEvents has to run after all the
        // lookups above, because its listeners dereference those fields.
        loadViews();
        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from the terms screen opened by
        // the link set up in loadEvents.
        Utilities.getGeolocation(getActivity(), null);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed(){
        // Back never calls super: it always switches to LoginTypeActivity instead of finishing.
        // The back arrow also routes through here.
        this.cambiarPantalla(LoginTypeActivity.class, TypeEntry.LEFT, true, 0, null, false);
    }

    // endregion

    // region METODOS PRIVADOS

    public final void loadViews() {
        // Shows the form and hides the confirmation panel; wsRegisterWithTalrinia swaps these two
        // after a successful registration.
        this.linearLayoutRegister.setVisibility(View.VISIBLE);
        this.linearLayoutInformationBeforeRegister.setVisibility(View.GONE);
    }

    public final void loadEvents(){
        this.imageViewBack.setOnClickListener(v -> onBackPressed());
        this.imageViewExit.setOnClickListener(v -> finish());

        // ---------------------------------------------------------
        // El 'text' para el textView_AcceptTermsAndConditions
        // ---------------------------------------------------------
        final SpannableString spannableString = new SpannableString("Términos y condiciones y la Política de Privacidad");
        // One ClickableSpan covers the whole phrase, from index 0 to its length, so a tap anywhere
        // on it opens the terms screen.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                // Cancelar cualquier evento de click pendiente, asi evitamos que haya multiples click
                view.cancelPendingInputEvents();

                cambiarPantalla(TermsAndConditionsActivity.class, TypeEntry.NONE, false, 0, null, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Draws the link underlined, in the white color resource, instead of the default
                // link color.
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.blanco_ffffff));
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ---------------------------------------------------------
        final CharSequence text = TextUtils.expandTemplate("Acepto los ^1", spannableString);
        // expandTemplate replaces ^1 with the spannable and keeps its span, so only the inserted
        // phrase is clickable, not the "Acepto los " prefix.
        this.textViewAcceptTermsAndConditions.setText(text);
        this.textViewAcceptTermsAndConditions.setHighlightColor(ContextCompat.getColor(getActivity(), R.color.transparente_80FFFFFF)); // Establecemos el color del highlight en transparente(porque por defecto es el gris y molesta bastante)
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
        this.textViewAcceptTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

        this.buttonRegister.setOnClickListener(v-> {
            // Hides the keyboard first, whatever the validation outcome turns out to be.
            hideKeyboard(this.buttonRegister);

            registerFirebaseEventClick(LoginRegisterActivity.class.getSimpleName(), "boton registrarme", null, null);

            // Recogemos los valores de los campos
            final String firstName = editTextFirstName.getText().toString().trim();
            // All four values are trimmed, so validation and the request both use the trimmed
            // text; a password typed with surrounding spaces is sent without them.
            final String lastName = editTextLastName.getText().toString().trim();
            final String email = editTextEmail.getText().toString().trim();
            final String password = editTextPassword.getText().toString().trim();

            // Comprobamos los campos
            if(firstName.length() < 1){
                // Checks run in order and only the first failure is shown. An empty or spaces-only
                // first name fails here.
                this.mostrarMensaje("TALRINIA", "Debe introducir su nombre.");
            } else if(lastName.length() < 1){
                this.mostrarMensaje("TALRINIA", "Debe introducir su apellido.");
            } else if (!Utilities.isEmailValid(email)) {
                this.mostrarMensaje("TALRINIA", "Debe introducir un correo electrónico correcto.");
            } else if (password.length() < 6 || password.length() > 50) {
                // The accepted length is 6 to 50 inclusive, measured after trimming: 5 characters
                // is rejected, 6 and 50 pass, and 51 is rejected.
                this.mostrarMensaje("TALRINIA", "La contraseña debe ser mayor de 5 caracteres y menor de 50.");
            } else if (!this.checkBoxAcceptTermsAndConditions.isChecked()) {
                // The terms checkbox is checked last, so its message appears only once every text
                // field is valid.
                this.mostrarMensaje("TALRINIA", "Por favor, acepte los terminos y condiciones de talrinia para poder continuar.");
            } else {
                // getToken is asynchronous. The request is built inside its completion listener,
                // which runs whether the task succeeded or failed.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    // Obtenemos el versionCode de la app no del Build.VERSION.SDK_INT
                    Integer versionCodeAndroid = null;
                    try {
                        // Reads versionCode from this package's PackageInfo. If the lookup throws
                        // NameNotFoundException, the value stays null and is passed on as null.
                        versionCodeAndroid = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Empty
                    }

                    // Si no se ha podido obtener el token se registra sin él
                    String notificationToken = task.isSuccessful() ? task.getResult() : null;
                    // Email is passed in two argument positions. The newsletter checkbox is read
                    // when the token callback runs, not at the moment of the tap.
                    this.wsRegisterWithTalrinia(new RequestBodyRegisterTalrinia(email, password, firstName, lastName, email, this.checkBoxAcceptNewsletter.isChecked(), notificationToken, versionCodeAndroid));
                });
            }
        });

        // Logs the click, then moves to LoginTalriniaActivity with the same navigation arguments
        // the back action uses for LoginTypeActivity.
        this.buttonGoToLogin. setOnClickListener(view -> {
            registerFirebaseEventClick(LoginResetPasswordActivity.class.getSimpleName(), "boton volver al login", null, "access_reset_password");
            cambiarPantalla(LoginTalriniaActivity.class, TypeEntry.LEFT, true, 0, null, false);
        });
    }

    // endregion

    // region LLAMADAS A SERVICIOS

    public final void wsRegisterWithTalrinia(RequestBodyRegisterTalrinia requestBodyRegisterTalrinia) {
        // The duration argument is 20 * 1000 = 20000; both callbacks below hide the loader.
        this.showLoading("Por favor, espere..", 20 * 1000);

        // The call is enqueued, so this method returns at once and Retrofit later delivers one of
        // the two callbacks on the Android main thread, where views may be touched.
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).registerTalrinia(requestBodyRegisterTalrinia).enqueue(new Callback<ResponseBodyRegisterTalrinia>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBodyRegisterTalrinia> call, @NonNull Response<ResponseBodyRegisterTalrinia> response) {
                // The loader is hidden before any branching, so every path below, including the
                // catch, leaves it closed.
                hideLoading();

                try {
                    // A 2xx status with a null body is not treated as success. For example, a 200
                    // with an empty body falls to the else branch, is not a 400, throws, and the
                    // catch shows the generic error.
                    if (response.isSuccessful() && response.body() != null) {
                        // Registramos el evento de firebase que el email se ha registrado correctamente
                        registerFirebaseEventRegister(LoginRegisterActivity.class.getSimpleName(), response.body().getUserIdRegistered(), RegistrationMode.TALRINIA);

                        // Swaps the panels, hiding the form and showing the information panel; the
                        // user stays on this screen.
                        linearLayoutRegister.setVisibility(View.GONE);
                        linearLayoutInformationBeforeRegister.setVisibility(View.VISIBLE);
                    } else {
                        // Only a 400 with an error body is parsed. Any other status, for example
                        // 500, throws straight to the catch.
                        if (response.code() == 400 && response.errorBody() != null) {
                            GsonBuilder gsonBuilder = new GsonBuilder();

                            Gson gson = gsonBuilder.create();
                            // errorBody().string() can throw IOException, and malformed JSON makes
                            // Gson throw; both end in the catch below.
                            ResponseErrorServerPHP responseErrorServerPHP = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);

                            // Se controlan los errores mas comunes
                            if (responseErrorServerPHP.getCode() == 3){ // EXISTE USUARIO CON ESE EMAIL
                                // Code 3 is the only error with its own message: the email is
                                // already registered, and the user is pointed to login and
                                // password reset.
                                mostrarMensaje("TALRINIA", "Ya existe un usuario registrado con este correo electrónico.\n\nVaya a la pantalla de login si quiere iniciar sesión y si no recuerda la contraseña utilice la opción de \"¿Has olvidado tu contraseña\".\n\nSi tiene problemas contacte con Talrinia en soporte@tienda.example");
                            } else {
                                // Any other 400 code becomes a RuntimeException, so the shared
                                // catch shows the generic message and records the error.
                                throw new RuntimeException("Error desconocido al realizar el registro con Talrinia" + response.code());
                            }

                        } else {
                            throw new RuntimeException("Error desconocido al realizar el registro con Talrinia" + response.code());
                        }
                    }

                } catch (Exception e) {
                    // Every exception raised in onResponse ends here, producing a generic dialog
                    // plus a Crashlytics report.
                    mostrarMensaje("TALRINIA", "Se ha producido un error al realizar el registro, por favor, vuelva a intentarlo o pongase en contacto con Talrinia en soporte@tienda.example");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBodyRegisterTalrinia> call, @NonNull Throwable t) {
                // Handles a network or conversion failure: closes the loader, shows the connection
                // message and records the throwable.
                hideLoading();
                mostrarMensaje("TALRINIA", "Se ha producido un error de conexión, por favor, vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    // endregion


}
