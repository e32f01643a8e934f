/*
 * Drives the sign-in screens against a running backend: registering, signing in with e-mail or
 * Google, the error alerts, password reset and logging out. Each test starts the backend and
 * rebuilds the app's client, then fills the screens' fields and clicks their buttons. When an
 * answer comes from the network, the test waits with Host.waitFor for a visible result, such as an
 * alert, a panel or a started screen. Two tests sign a user in with an access token that is
 * already expired, to check that the app's client refreshes it, and that several requests failing
 * together all go on with the same new token.
 */
package talrinia.talrinia.com.talrinia.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import backend.Backend;
import okhttp3.OkHttpClient;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.NotificationTokenService;
import talrinia.talrinia.com.talrinia.ui.comun.views.MenuDrawerView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginRegisterActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginResetPasswordActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTalriniaActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        // Rebuilds the client so it reflects the token state the backend started with, before any
        // screen is built.
        ApiClientPHP.getClient(true);
    }

    /** The home screen with its drawer answered (signed in or not). */
    private static MenuDrawerView drawer(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        MenuDrawerView menu = home.menuDrawerView;
        // The drawer's user data becomes visible only after its data has loaded, so once this
        // returns the name or the login entry can be read.
        Host.waitFor(() -> menu.linearLayoutUserData.getVisibility() == View.VISIBLE);
        return menu;
    }

    @Test
    public void registerThenSignInThenTheDrawerShowsTheName() {
        MenuDrawerView menu = drawer(null);
        menu.textViewLogin.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(menu.activity).getNextStartedActivityForResult();
        // The login entry asks for LoginTypeActivity with request code 4, the same code the
        // drawer's other account entries use.
        assertEquals(4, asked.requestCode);
        // Empties the drawer's queue of started screens so nothing from it is left queued.
        shadowOf(menu.activity).clearNextStartedActivities();
        LoginTypeActivity type = Robolectric.buildActivity(LoginTypeActivity.class, asked.intent).setup().get();

        type.textViewGoToRegister.performClick();
        LoginRegisterActivity register = Accounts.next(type, LoginRegisterActivity.class);
        String email = Accounts.email("nerea");
        register.editTextFirstName.setText("Nerea");
        register.editTextLastName.setText("Gil");
        register.editTextEmail.setText(email);
        register.editTextPassword.setText(Accounts.PASSWORD);
        register.checkBoxAcceptTermsAndConditions.setChecked(true);
        register.buttonRegister.performClick();
        // The information panel appears only after the backend accepts the registration, which
        // happens off the main thread, hence the wait.
        Host.waitFor(() -> register.linearLayoutInformationBeforeRegister.getVisibility() == View.VISIBLE);

        register.buttonGoToLogin.performClick();
        LoginTalriniaActivity login = Accounts.next(register, LoginTalriniaActivity.class);
        login.editTextEmail.setText(email);
        login.editTextPassword.setText(Accounts.PASSWORD);
        login.buttonLogin.performClick();
        // peek leaves the intent queued, so the getNextStartedActivity below still takes it once
        // the sign-in answer has arrived.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(email, Utilities.getUserProfile().getEmail());
        List<String> services = new ArrayList<>();
        // Takes every service the application started, one at a time, until none is left; intents
        // without a component are skipped.
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (s.getComponent() != null) services.add(s.getComponent().getClassName());
        }
        assertTrue(services.contains(NotificationTokenService.class.getName()));
        // Opens Home with the intent the login screen started, so the drawer is built just as it
        // would be after signing in.
        MenuDrawerView signedIn = drawer(home);
        assertEquals(View.VISIBLE, signedIn.textViewUserName.getVisibility());
        assertEquals("Nerea", signedIn.textViewUserName.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        String email = Accounts.email("wrong");
        Accounts.register(email, "Eva");
        LoginTalriniaActivity login = Robolectric.buildActivity(LoginTalriniaActivity.class).setup().get();
        login.editTextEmail.setText("no-es-un-correo");
        login.buttonLogin.performClick();
        // A badly formed e-mail is rejected before any request is made, so the alert is already
        // there without waiting.
        assertEquals("Debe introducir un correo electrónico válido.", Accounts.alert());

        login.editTextEmail.setText(email);
        login.editTextPassword.setText("otra-clave");
        login.buttonLogin.performClick();
        // The wrong password is only known from the backend's answer, so the test waits until the
        // alert with that text is showing.
        Host.waitFor(() -> Accounts.alert() != null && Accounts.alert().startsWith("El usuario no existe o la contraseña"));
        assertNull(Utilities.getAccessToken());
        // A failed sign-in stores no token and does not move to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithATakenEmailAndResetPassword() throws Exception {
        String email = Accounts.email("taken");
        Accounts.register(email, "Sara");
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        register.editTextFirstName.setText("Otra");
        register.editTextLastName.setText("Persona");
        register.editTextEmail.setText(email);
        register.editTextPassword.setText(Accounts.PASSWORD);
        register.checkBoxAcceptTermsAndConditions.setChecked(true);
        register.buttonRegister.performClick();
        // The e-mail was already registered through Accounts.register, so the screen's own
        // registration is refused and the success panel stays hidden.
        Host.waitFor(() -> Accounts.alert() != null && Accounts.alert().startsWith("Ya existe un usuario registrado"));
        assertEquals(View.GONE, register.linearLayoutInformationBeforeRegister.getVisibility());

        LoginResetPasswordActivity reset = Robolectric.buildActivity(LoginResetPasswordActivity.class).setup().get();
        reset.editTextEmail.setText(Accounts.email("nadie"));
        reset.buttonRecoverPassword.performClick();
        // An address that has never been registered gets the not-found alert; the second request
        // then uses the registered address.
        Host.waitFor(() -> "No se ha encontrado ningún usuario activo con este correo.".equals(Accounts.alert()));
        reset.editTextEmail.setText(email);
        reset.buttonRecoverPassword.performClick();
        // On success the screen swaps panels: the information panel shows and the request form is
        // hidden, as the next line checks.
        Host.waitFor(() -> reset.linearLayoutInformationBeforeRequestPassword.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reset.linearLayoutRequestRecoverPassword.getVisibility());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedByTokenAuthenticator() throws Exception {
        JsonObject tokens = keepExpiredTokens("caduca");

        MenuDrawerView menu = drawer(null);
        // The name comes from a request made with the expired token, so seeing it means the
        // request went through after a refresh.
        assertEquals("Rosa", menu.textViewUserName.getText().toString());
        assertNotNull(Utilities.getAccessToken());
        // The stored access token is a new one, while the refresh token is the same one stored at
        // sign-in.
        assertNotEquals(tokens.get("accessToken").getAsString(), Utilities.getAccessToken());
        assertEquals(tokens.get("refreshToken").getAsString(), Utilities.getRefreshToken());
    }

    /** Requests that fail together on an expired token share one refresh: each is repeated with the same new token. */
    @Test
    public void requestsExpiringTogetherShareOneRefresh() throws Exception {
        keepExpiredTokens("juntas");

        // The bearer token each request was answered with, through the app's own client.
        backend.route("GET", "bearer", req -> Backend.Res.json(req.token));
        // Uses the app's own OkHttp client, so the client's token handling applies to these calls
        // just as it does to the screens' requests.
        OkHttpClient app = (OkHttpClient) ApiClientPHP.getClient(false).callFactory();
        String url = ApiClientPHP.getClient(false).baseUrl() + "bearer";
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> answers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            answers.add(pool.submit(() -> {
                try (okhttp3.Response response = app.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                    // Each answer reads as code and body, for example 200 "abc" for a request that
                    // succeeded with token abc.
                    return response.code() + " " + response.body().string();
                }
            }));
        }
        Set<String> tokens = new HashSet<>();
        for (Future<String> answer : answers) tokens.add(answer.get());
        pool.shutdown();
        // Four answers collapse into a one-element set only if all got 200 with the same token,
        // and that token is the one now stored.
        assertEquals(Collections.singleton("200 \"" + Utilities.getAccessToken() + "\""), tokens);
    }

    /** A new user, Rosa, signed in with tokens whose access token has expired: the tokens. */
    private JsonObject keepExpiredTokens(String name) throws Exception {
        String email = Accounts.email(name);
        Accounts.register(email, "Rosa");
        long life = backend.accessTokenMillis;
        JsonObject tokens;
        // Only this authentication gets access tokens that live 500 ms.
        backend.accessTokenMillis = 500;
        try {
            tokens = Accounts.authenticate(email);
        } finally {
            // Restored in finally, so later sign-ins get the normal lifetime even if authenticate
            // throws.
            backend.accessTokenMillis = life;
        }
        Accounts.keep(tokens);
        // 600 ms is longer than the 500 ms lifetime, so the stored access token has expired before
        // the caller makes any request.
        Thread.sleep(600);
        return tokens;
    }

    /** Google's id token as the sign-in hands it back: header.payload.signature, the payload naming the account. */
    private static String idToken(String email, String givenName, String familyName) {
        JsonObject payload = new JsonObject();
        payload.addProperty("email", email);
        payload.addProperty("given_name", givenName);
        payload.addProperty("family_name", familyName);
        // Base64url without padding, the encoding used for each part of such a token.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".firma";
    }

    @Test
    public void googleSignInCancelledThenCompleted() {
        LoginTypeActivity type = Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
        type.textViewGoogle.performClick();
        Intent signIn = shadowOf(type).getNextStartedActivityForResult().intent;
        shadowOf(type).clearNextStartedActivities();
        // Acts as if the user left the Google sign-in without choosing an account.
        shadowOf(type).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // A cancelled sign-in shows no dialog, opens no screen and stores no token.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(type).getNextStartedActivity());
        assertNull(Utilities.getAccessToken());

        String email = Accounts.email("irene");
        String token = idToken(email, "Irene", "Sanz");
        type.textViewGoogle.performClick();
        signIn = shadowOf(type).getNextStartedActivityForResult().intent;
        shadowOf(type).clearNextStartedActivities();
        shadowOf(type).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignIn.createResultIntent(new GoogleSignInAccount(email, "Irene Sanz", token)));
        Host.waitFor(() -> shadowOf(type).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Utilities.getRefreshToken());
        // The stored access token is not the Google token that was handed in, while the profile
        // takes the e-mail and first name of the account.
        assertNotEquals(token, Utilities.getAccessToken());
        assertEquals(email, Utilities.getUserProfile().getEmail());
        assertEquals("Irene", Utilities.getUserProfile().getFirstName());
    }

    @Test
    public void logOut() throws Exception {
        String email = Accounts.email("sale");
        Accounts.register(email, "Luz");
        Accounts.keep(Accounts.authenticate(email));
        EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Logging out happens without waiting, so the tokens are already cleared on the next
        // lines.
        settings.textViewLogOut.performClick();

        assertNull(Utilities.getAccessToken());
        assertNull(Utilities.getRefreshToken());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginTypeActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen the start of a new task, with none of
        // the earlier screens left under it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MenuDrawerView menu = drawer(null);
        // With no tokens left, a new Home shows the login entry instead of the user's name.
        assertEquals(View.VISIBLE, menu.textViewLogin.getVisibility());
        assertEquals(View.GONE, menu.textViewUserName.getVisibility());
    }
}
