/*
 * Sends a password-reset request for a typed email address and, on success, swaps the request form
 * for a confirmation panel. onCreate binds the views, then loadViews sets the starting panel and
 * loadEvents wires the buttons. The recover button validates the trimmed email before calling
 * wsResetPassword, which posts it through Retrofit. Server 400 error codes 1 and 2 get their own
 * messages. Every other failure is shown as a generic message and reported to Crashlytics.
 */
package talrinia.talrinia.com.talrinia.ui.login.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaeger.library.StatusBarUtil;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyResetPassword;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginResetPasswordActivity extends BaseActivity {

    public ImageView imageViewBack;
    public ImageView imageViewExit;
    /**
     * This form and the information panel declared below are shown one at a time. loadViews starts
     * with this form visible, and only a successful reset request swaps them.
     */
    public LinearLayout linearLayoutRequestRecoverPassword;
    public EditText editTextEmail;
    public Button buttonRecoverPassword;
    public LinearLayout linearLayoutInformationBeforeRequestPassword;
    public Button buttonGoToLogin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_password);

        imageViewBack = findViewById(R.id.imageView_Back);
        imageViewExit = findViewById(R.id.imageView_Exit);
        linearLayoutRequestRecoverPassword = findViewById(R.id.linearLayout_RequestRecoverPassword);
        editTextEmail = findViewById(R.id.editText_Email);
        buttonRecoverPassword = findViewById(R.id.button_RecoverPassword);
        linearLayoutInformationBeforeRequestPassword = findViewById(R.id.linearLayout_InformationBeforeRequestPassword);
        buttonGoToLogin = findViewById(R.id.button_GoToLogin);

        StatusBarUtil.setTransparent(getActivity());

        // loadViews and loadEvents dereference the view fields, so they must run after the
        // findViewById calls above; before those calls the fields are null.
        loadViews();
        loadEvents();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the Talrinia login screen instead of popping this activity. Without a
        // super call, the system back never just closes it.
        cambiarPantalla(LoginTalriniaActivity.class, TypeEntry.LEFT, true, 0, null, false);
    }

    /**
     * Carga las vistas iniciales de la página
     * */
    public final void loadViews(){
        linearLayoutRequestRecoverPassword.setVisibility(View.VISIBLE);
        linearLayoutInformationBeforeRequestPassword.setVisibility(View.GONE);
    }

    /**
     * Carga los eventos de los controles de la página
     * */
    public final void loadEvents(){

        // The back icon goes through onBackPressed, so it navigates to the login screen with a
        // LEFT transition, while the exit icon only finishes this activity.
        imageViewBack.setOnClickListener(view -> {
            onBackPressed();
        });

        imageViewExit.setOnClickListener(view -> {
            finish();
        });

        buttonRecoverPassword.setOnClickListener(view -> {
            // The click is logged before validation, so attempts with an invalid email are counted
            // too.
            registerFirebaseEventClick(LoginResetPasswordActivity.class.getSimpleName(), "boton recuperar contraseña",null, null);
            if(!Utilities.isEmailValid(editTextEmail.getText().toString().trim())){
                mostrarMensaje("TALRINIA", "Debe introducir un correo electrónico válido.");
            }else{
                wsResetPassword(new RequestBodyResetPassword(editTextEmail.getText().toString().trim()));
            }
        });

        buttonGoToLogin.setOnClickListener(view -> {
            registerFirebaseEventClick(LoginResetPasswordActivity.class.getSimpleName(), "boton volver al login", null, "access_reset_password");
            cambiarPantalla(LoginTalriniaActivity.class, TypeEntry.RIGHT, true, 0, null, false);
        });

    }

    /** WS SOLICITAR CAMBIO DE CONTRASEÑA **
     *
     * Solicita el cambio de contraseña de un usuario
     * */
    public final void wsResetPassword(RequestBodyResetPassword resetPassword){

        // The loading indicator is shown before the call is enqueued, and each callback hides it
        // first, whatever the outcome.
        showLoading("Por favor, espere....", 30000);

        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Void> call = apiInterface.resetPassword(resetPassword);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                hideLoading();
                try{
                    // The call returns Void, so only the status decides success. Hiding the form
                    // also removes the recover button from view, which stops a second request from
                    // the same screen.
                    if(response.isSuccessful()){
                        registerFirebaseEventForgotPasswordRequest(LoginResetPasswordActivity.class.getSimpleName());
                        linearLayoutRequestRecoverPassword.setVisibility(View.GONE);
                        linearLayoutInformationBeforeRequestPassword.setVisibility(View.VISIBLE);
                    }else{
                        // Only a 400 with a body gets a specific message: code 1 reports an
                        // invalid email and code 2 reports no active user. A 500, a 400 without a
                        // body, or a 400 with code 3 all throw into the catch below, which shows
                        // the generic message and records the exception.
                        if (response.code()==400){
                            if (response.errorBody()!=null){
                                Gson gson = new GsonBuilder().create();
                                // If the error body is empty or is not the expected JSON, the
                                // parse or the getCode call throws, and that exception ends up in
                                // the same catch.
                                ResponseErrorServerPHP responseErrorServerPHP = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);
                                if (responseErrorServerPHP.getCode()==1){
                                    mostrarMensaje("TALRINIA", "El correo electrónico que ha indicado no es correcto.");
                                }else if(responseErrorServerPHP.getCode()==2){
                                    mostrarMensaje("TALRINIA", "No se ha encontrado ningún usuario activo con este correo.");
                                }else{
                                    throw new RuntimeException("Error desconocido al solicitar el cambio de contraseña." + response.code());
                                }
                            }else {
                                throw new RuntimeException("Error desconocido al solicitar el cambio de contraseña." + response.code());
                            }
                        }else{
                            throw new RuntimeException("Error desconocido al solicitar el cambio de contraseña." + response.code());
                        }

                    }
                } catch (Exception e) {
                    mostrarMensaje("TALRINIA", "Se ha producido un error al solicitar el cambio de contraseña, por favor, vuelva a intentarlo o pongase en contacto con soporte@ejemplo.example .");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // Reached when no HTTP response arrives at all. It shows a connection message
                // instead of the generic server error.
                hideLoading();
                mostrarMensaje("TALRINIA", "Se ha producido un error de conexión, por favor, vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

}
