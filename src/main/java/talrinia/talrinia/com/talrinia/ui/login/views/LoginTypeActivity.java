/*
 * Lets the user choose Google sign-in, the Talrinia login or registration, and completes the
 * Google path through to the home screen. A click on the Google option launches the Google sign-in
 * intent. The result callback fetches the Firebase Messaging token and the app build number, then
 * calls wsAuthenticateGoogle. A successful authentication replaces the stored tokens with Talrinia
 * ones and chains into wsGetDataProfileSelf. That call stores the profile, starts
 * NotificationTokenService and opens HomeActivity on a cleared task. After every authentication
 * response or failure, the Google SDK session is signed out. Profile errors also sign it out.
 */
package talrinia.talrinia.com.talrinia.ui.login.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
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
import talrinia.talrinia.com.talrinia.ui.login.model.RequestBodyAutheticateGoogle;
import talrinia.talrinia.com.talrinia.ui.login.model.ResponseBodyAuthenticate;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry screen for choosing between Google sign-in, the Talrinia login and registration.
 */
public class LoginTypeActivity extends BaseActivity {

    public ImageView imageViewBack;
    public ImageView imageViewExit;
    public TextView textViewGoogle;
    public TextView textViewGoToLogin;
    public TextView textViewGoToRegister;

    /**
     * The client is built in onCreate and reused by the launcher and by every callback that signs
     * out.
     */
    public GoogleSignInClient googleSignInClient;
    /**
     * This launcher is assigned in loadEvents, which runs during onCreate.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);

        imageViewBack = findViewById(R.id.imageView_Back);
        imageViewExit = findViewById(R.id.imageView_Exit);
        textViewGoogle = findViewById(R.id.textView_Google);
        textViewGoToLogin = findViewById(R.id.textView_GoToLogin);
        textViewGoToRegister = findViewById(R.id.textView_GoToRegister);

        StatusBarUtil.setTransparent(getActivity());

        // requestIdToken is needed because the result callback rejects any account without an ID
        // token; without it, every sign-in would end in the error dialog.
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_in_key))
                .requestEmail()
                .build());

        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, not only on first creation.
        Utilities.getGeolocation(getActivity(), null);
    }

    /**
     * The annotation only silences the lint warning; back just finishes this screen, with no
     * navigation of its own.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Carga los eventos de los controles de la página
     * */
    public final void loadEvents(){

        imageViewBack.setOnClickListener(view -> {
            onBackPressed();
        });

        imageViewExit.setOnClickListener(view -> {
            finish();
        });

        textViewGoogle.setOnClickListener(view -> {
            registerFirebaseEventClick(LoginTypeActivity.class.getSimpleName(), "boton google",null,null);
            // activityResultLauncher is assigned further down in this same loadEvents call. A
            // click can only happen after onCreate has finished, so the field is set by then.
            activityResultLauncher.launch(googleSignInClient.getSignInIntent());
        });

        // registerForActivityResult must be called before the activity reaches STARTED.
        // Registering it here during onCreate meets that rule; registering it inside a click
        // handler would throw IllegalStateException.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    try {
                        // A cancelled or failed sign-in, including result data that is null, makes
                        // getResult throw ApiException, so those cases land in the catch below.
                        GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                        if(googleSignInAccount!=null && googleSignInAccount.getIdToken()!=null){
                            // The listener runs whether the token fetch succeeds or fails. On
                            // failure the request is still sent, with a null push token.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(task1 -> {
                                        // buildNumber stays 0 if the package lookup fails, and the
                                        // request is sent anyway.
                                        int buildNumber=0;
                                        try {
                                            PackageInfo packInfo  = getPackageManager().getPackageInfo(getPackageName(), 0);
                                            buildNumber = packInfo.versionCode;
                                        } catch (PackageManager.NameNotFoundException e) {
                                        }

                                        //Guardamos el token de acceso a partir del idToken proporcionado por Google para realizar la petición
                                        Utilities.putAccessToken(googleSignInAccount.getIdToken());
                                        wsAuthenticateGoogle(
                                                new RequestBodyAutheticateGoogle(
                                                        buildNumber,
                                                        task1.isSuccessful()?task1.getResult():null));
                                    });
                        }else{
                            throw new RuntimeException("googleSignInAccount es nulo");
                        }
                    } catch (Exception e) {
                        // Messages containing 12501 are only logged at debug level, with no dialog
                        // and no Crashlytics report. Any other exception, including the
                        // null-account one thrown above, is reported and shown to the user.
                        if(e.getMessage()!=null && e.getMessage().contains("12501")){
                            Log.d("TALRINIA", "Inicio de sesión de Google cancelado por el usuario");
                        }else{
                            FirebaseCrashlytics.getInstance().recordException(e);
                            mostrarMensaje("Talrinia", "No se ha podido realizar la autentificación con Google. Por favor, vuelva a intentarlo o pongase en contacto con soporte@ejemplo.example");
                            Log.e("TALRINIA-LOG", "Failed Google Login: " + (e.getMessage()!=null?e.getMessage():""));
                        }
                    }
                }
        );

        textViewGoToLogin.setOnClickListener(view -> {
            registerFirebaseEventClick(LoginTypeActivity.class.getSimpleName(), "boton iniciar sesion (ir a)",null, "access_login_talrinia");
            cambiarPantalla(LoginTalriniaActivity.class, TypeEntry.RIGHT, true, 0, null, false);
        });

        textViewGoToRegister.setOnClickListener(view -> {
            registerFirebaseEventClick(LoginTypeActivity.class.getSimpleName(), "boton registrate",null, "access_register");
            cambiarPantalla(LoginRegisterActivity.class, TypeEntry.RIGHT, true, 0, null, false);
        });

    }


    /** WS AUTENTICAR USUARIO / GOOGLE CON GOOGLE SIGN IN **
     *
     * Autentica un usuario utilizando su cuenta de google
     * */
    public final void wsAuthenticateGoogle(RequestBodyAutheticateGoogle authenticateGoogle){

        // The success path never hides this indicator here. wsGetDataProfileSelf is called with
        // false, so it keeps this same indicator and hides it in its own callbacks.
        showLoading("Por favor, espere..", 20000);

        APIInterfacePHP apiInterface = ApiClientPHP.getClient(true).create(APIInterfacePHP.class);
        Call<ResponseBodyAuthenticate> call = apiInterface.authenticateGoogle(authenticateGoogle);
        call.enqueue(new Callback<ResponseBodyAuthenticate>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBodyAuthenticate> call, @NonNull Response<ResponseBodyAuthenticate> response) {
                // The Google SDK session is signed out whatever the outcome. Only Talrinia tokens
                // are kept.
                googleSignInClient.signOut();

                //borramos previamente de preferencias los datos de autentificación original de google, y nos centramos sólo en los de Talrinia
                Utilities.putAccessToken(null);
                // Both tokens are cleared before the outcome is known, so on every failure path
                // below none stay stored.
                Utilities.putRefreshToken(null);
                try{
                    // A success status with a null body goes to the else branch. A 200 there is
                    // not a 400, so it throws and ends in the generic error dialog.
                    if(response.isSuccessful() && response.body() != null){
                        //guardamos el token de acceso y el refresh token de Talrinia
                        Utilities.putAccessToken(response.body().getAccessToken());
                        Utilities.putRefreshToken(response.body().getRefreshToken());

                        //desconectamos el usuario en el SDK de google
                        googleSignInClient.signOut();

                        // The registration event is sent only when userIdRegistered is non-null
                        // and non-empty; otherwise only the login event fires later.
                        if(response.body().getUserIdRegistered()!=null && !response.body().getUserIdRegistered().equals("")){
                            registerFirebaseEventRegister(LoginTypeActivity.class.getSimpleName(), response.body().getUserIdRegistered(), RegistrationMode.GOOGLE);
                        }

                        //obtenemos los datos de usuario y continuamos a la home de la app
                        wsGetDataProfileSelf(false);
                    }else{
                        //si la respuesta no ha sido satisfactoria
                        if (response.code()==400){
                            if (response.errorBody()!=null){
                                // This branch hides the loading indicator before throwing, and the
                                // catch hides it again.
                                hideLoading();
                                Gson gson = new GsonBuilder().create();
                                ResponseErrorServerPHP responseErrorServerPHP = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);
                                // The server code and message are placed in the exception text so
                                // that the Crashlytics record carries them. The user sees only the
                                // generic dialog.
                                throw new Exception("Error al realizar el login con Google " + responseErrorServerPHP.getCode() + " " + responseErrorServerPHP.getMessage());
                            }else{
                                throw new RuntimeException("Error desconocido al realizar el login con GOOGLE " + response.code());
                            }
                        }else {
                            throw new RuntimeException("Error desconocido al realizar el login con GOOGLE " + response.code());
                        }
                    }
                }catch (Exception e) {
                    hideLoading();
                    googleSignInClient.signOut();
                    ApiClientPHP.getClient(true);
                    mostrarMensaje("TALRINIA", "Se ha producido un error en la autenticación con Google.\n\nPor favor, intentelo de nuevo y si el problema persiste contacte con soporte@ejemplo.example");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBodyAuthenticate> call, @NonNull Throwable t) {
                // The Google ID token was stored as the access token before the request, so this
                // path clears it explicitly as well.
                hideLoading();
                googleSignInClient.signOut();
                Utilities.putAccessToken(null);
                Utilities.putRefreshToken(null);
                ApiClientPHP.getClient(true);
                mostrarMensaje("TALRINIA", "Se ha producido un error de conexión, por favor, vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /** WS OBTENER DATOS DEL PERFIL PROPIO **
     *
     * Obtiene los datos del usuario autenticado y continúa a la home de la app
     * */
    public void wsGetDataProfileSelf(boolean showLoading){

        // The indicator is optional because a caller may already be showing one;
        // wsAuthenticateGoogle passes false for that reason.
        if(showLoading){
            showLoading("Por favor, espere..", 20000);
        }

        APIInterfacePHP apiInterface = ApiClientPHP.getClient(true).create(APIInterfacePHP.class);
        Call<Profile> call = apiInterface.getDataProfileSelf();
        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
                hideLoading();
                if(response.isSuccessful()){
                    // The body is stored without a null check, before the notification token is
                    // reset and the marker value is written.
                    Utilities.putUserProfile(response.body());
                    Utilities.putNotificationToken("");
                    Utilities.putLasTimeUpdateUserExtra("20000101");
                    registerFirebaseEventLogin(LoginTypeActivity.class.getSimpleName(), RegistrationMode.GOOGLE);
                    // The service is started only after the profile is saved, once per successful
                    // login.
                    startService(new Intent(getActivity(), NotificationTokenService.class));

                    //abrimos la home limpiando la pila de actividades
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every login screen from the back stack, so
                    // back from home cannot return to them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    // Only Google is signed out here. The Talrinia tokens saved during
                    // authentication stay stored.
                    googleSignInClient.signOut();
                    mostrarMensaje("TALRINIA", "Se ha producido un error al obtener los datos de usuario, por favor, vuelva a intentarlo más tarde.");
                    // A non-success status is wrapped in a new exception with its code, so
                    // Crashlytics records the status even though no exception was thrown.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
                hideLoading();
                googleSignInClient.signOut();
                mostrarMensaje("TALRINIA", "Se ha producido un error al obtener los datos de usuario, por favor, vuelva a intentarlo más tarde.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

}
