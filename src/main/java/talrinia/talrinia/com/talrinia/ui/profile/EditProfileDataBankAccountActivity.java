/*
 * Lets the user register an IBAN as the bank account that receives payouts, and shows that
 * account's Stripe verification status. On creation it fetches the account from the backend, and
 * reloadViews then shows either the IBAN entry form or a status panel chosen by the card-payments
 * capability. Saving normalises the IBAN, checks it with Modulo97 and posts it. Depending on the
 * returned capability, the app then either refreshes the panel or starts validation. Validation
 * loads a backend-supplied URL in the WebView and fetches the account again once navigation lands
 * back on the app's own domains. withoutConexionView serves as both the loading overlay and the
 * retry screen, and its TAG records which request a refresh should repeat.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.modelo.server.StripeBodyCreateCustomAccount;
import talrinia.talrinia.com.talrinia.modelo.server.StripeCustomAccount;
import talrinia.talrinia.com.talrinia.modelo.server.StripeValidateCustomAccount;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.OptionEditableView;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;

import nl.garvelink.iban.IBAN;
import nl.garvelink.iban.Modulo97;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Suppressed because the status texts are built by concatenating literal Spanish strings with
 * account data.
 */
@SuppressLint("SetTextI18n")
public class EditProfileDataBankAccountActivity extends BaseActivity {

    //region PROPERTIES
    public TypeEntry typeClose;
    /**
     * Each request stores one of these tags in withoutConexionView, and the refresh callback
     * switches on it, so the three values must stay distinct.
     */
    public final String TAG_GET_ACCOUNT_INFO = "wsGetDataBankAccount";
    public final String TAG_WS_CREATE_CUSTOM_ACCOUNT = "wsCreateCustomAccount";
    public final String TAG_VALIDATE_CUSTOM_ACCOUNT = "wsValidateCustomAccount";
    //endregion PROPERTIES

    //region ELEMENTOS GRAFICOS
    public ImageView imageViewToolbarBack;
    /**
     * Kept hidden until a validation page from a domain other than the app's own has finished
     * loading.
     */
    public WebView webViewValidateAccount;
    /**
     * Covers the screen while a request runs, and turns into a retry screen when one fails.
     */
    public WithoutConexionView withoutConexionView;
    /**
     * Shown as the alternative to linearLayoutStatusAccount: reloadViews and the change-account
     * button always make exactly one of them visible.
     */
    public LinearLayout linearLayoutNewAccount;
    public OptionEditableView optionEditableViewIBAN;
    public Button buttonSave;
    public LinearLayout linearLayoutStatusAccount;
    public ImageView imageViewStatus;
    public TextView textViewInfoStatusBankAccount;
    public TextView textViewInfoActionRequired;
    public Button buttonValidateMyBankAccount;
    public Button buttonChangeBankAccount;
    //endregion ELEMENTOS GRAFICOS

    //region DATOS
    public StripeValidateCustomAccount stripeCreateCustomAccount;
    /**
     * Last account received from the fetch or create request; when it is null, reloadViews shows
     * the entry form.
     */
    public StripeCustomAccount stripeCustomAccount;
    /**
     * Snapshot of the IBAN text taken in beforeTextChanged, so afterTextChanged can tell whether
     * the text grew or shrank.
     */
    public String textBeforeChange;
    //endregion DATOS

    //region ONBACKPRESSED
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Passes on typeClose, which the opener supplies through the "typeClose" extra.
        this.finishActivityWithBackTypeEntry(typeClose);
    }
    //endregion ONBACKPRESSED

    //region MÉTODOS ONCREATE
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit_data_bank_account);

        this.linkControlsAndLoadVariables();

        this.ponerStatusBarColorClaro(R.color.blanco_ffffff);

        // typeClose falls back to NONE only when extras exist without the key; with no extras at
        // all, the field keeps its default value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("typeClose")) {
                typeClose = (TypeEntry) extras.getSerializable("typeClose");
            } else {
                typeClose = TypeEntry.NONE;
            }
        }

        // Views are configured and listeners attached before the first request, so the refresh
        // callback is already wired if that request fails.
        this.loadInitViews();
        this.loadEvents();

        this.wsGetDataBankAccount();
    }
    //endregion MÉTODOS ONCREATE

    //region MÉTODOS
    //region INICIALIZAR DATOS ** linkControlsAndLoadVariables() **
    private void linkControlsAndLoadVariables() {
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        webViewValidateAccount = findViewById(R.id.webView_ValidateAccount);
        linearLayoutNewAccount = findViewById(R.id.linearLayout_NewAccount);
        optionEditableViewIBAN = findViewById(R.id.optionEditableView_IBAN);
        buttonSave = findViewById(R.id.button_Save);
        linearLayoutStatusAccount = findViewById(R.id.linearLayout_StatusAccount);
        imageViewStatus = findViewById(R.id.imageView_Status);
        textViewInfoStatusBankAccount = findViewById(R.id.textView_InfoStatusBankAccount);
        textViewInfoActionRequired = findViewById(R.id.textView_InfoActionRequired);
        buttonValidateMyBankAccount = findViewById(R.id.button_ValidateMyBankAccount);
        buttonChangeBankAccount = findViewById(R.id.button_ChangeBankAccount);
    }
    //endregion INICIALIZAR DATOS ** linkControlsAndLoadVariables() **

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadInitViews() {
        // The overlay starts visible so the empty form is not shown before the first fetch
        // answers.
        withoutConexionView.setVisibility(View.VISIBLE);
        webViewValidateAccount.setVisibility(View.GONE);

        WebSettings mWebSettings = webViewValidateAccount.getSettings();
        // JavaScript is enabled for the validation form, while content access, automatic window
        // opening and DOM storage stay off.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowContentAccess(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        mWebSettings.setDomStorageEnabled(false);

        // The visible-password variation keeps the IBAN readable, and keyboards generally skip
        // autocorrection for it, so typed letters and digits are not altered.
        optionEditableViewIBAN.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public final void loadEvents() {
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());

        // Installed first; a successful validation response replaces this client with one that
        // reacts to finished pages instead.
        webViewValidateAccount.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Stripe redirected to the return URL
                if (stripeCreateCustomAccount.getReturnUrl().equals(url)) {
                    mostrarMensajeToastAUsuario("La cuenta corriente se ha guardado con éxito.");
                    wsGetDataBankAccount();
                }

                // Returning false lets the WebView load every URL itself, including the return
                // URL.
                return false;
            }
        });

        // Repeats whichever request last set the TAG. For the create request, the IBAN is read
        // from the field and normalised again, so the field must still hold the value that was
        // submitted.
        withoutConexionView.setiCallBackRefresh(() -> {
            switch (withoutConexionView.getTAG()) {
                case TAG_GET_ACCOUNT_INFO:
                    wsGetDataBankAccount();
                    break;
                case TAG_WS_CREATE_CUSTOM_ACCOUNT:
                    wsCreateCustomAccount(IBAN.valueOf(optionEditableViewIBAN.getTextValue()).toPlainString());
                    break;
                case TAG_VALIDATE_CUSTOM_ACCOUNT:
                    wsValidateCustomAccount();
                    break;
            }
        });

        // Reformats the IBAN as the user types: uppercase, then grouped in blocks of four, for
        // example "es9121" becoming "ES91 21".
        optionEditableViewIBAN.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBeforeChange = optionEditableViewIBAN.getTextValue();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Reformatting runs only when the text did not get shorter. Otherwise deleting a
                // grouping space would be undone at once by toPretty adding it back.
                if (textBeforeChange.length() <= optionEditableViewIBAN.getTextValue().length()) {
                    // Detached while the field is rewritten, so the two setText calls below do not
                    // re-enter this watcher.
                    optionEditableViewIBAN.getEditText().removeTextChangedListener(this);

                    // Uppercases first, so toPretty groups the final characters.
                    optionEditableViewIBAN.getEditText().setText(optionEditableViewIBAN.getTextValue().toUpperCase());
                    optionEditableViewIBAN.setText(IBAN.toPretty(optionEditableViewIBAN.getTextValue()));
                    // setText resets the caret, so it is moved back to the end for the next
                    // keystroke.
                    optionEditableViewIBAN.getEditText().setSelection(optionEditableViewIBAN.getTextValue().length());

                    optionEditableViewIBAN.getEditText().addTextChangedListener(this);
                }
            }
        });

        buttonSave.setOnClickListener(v -> {
            try {
                hideKeyboard(buttonSave);

                // valueOf parses the pretty text and toPlainString drops the spaces, for example
                // "ES91 2100" becoming "ES912100". A malformed value throws here and lands in the
                // catch below.
                String value = IBAN.valueOf(optionEditableViewIBAN.getTextValue()).toPlainString();

                if (Modulo97.verifyCheckDigits(value)) {
                    wsCreateCustomAccount(value);
                } else {
                    // Thrown so that a failed checksum shares the parse-error path: the exception
                    // is recorded and the same message is shown.
                    throw new Exception("Module 97 incorrect");
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);

                mostrarMensaje("VELMORA", "Por favor, introduzca un número de IBAN correcto.");
            }
        });

        buttonValidateMyBankAccount.setOnClickListener(v -> wsValidateCustomAccount());

        // Only switches back to an empty form without any request; the status panel returns after
        // a save or a new fetch.
        buttonChangeBankAccount.setOnClickListener(v -> {
            optionEditableViewIBAN.setText("");
            linearLayoutNewAccount.setVisibility(View.VISIBLE);
            linearLayoutStatusAccount.setVisibility(View.GONE);
        });
    }

    /**
     * Shows the status panel only when the account has at least one external account, and reports
     * the last four digits of the first one. A null account or an empty list leaves the entry form
     * visible.
     */
    public final void reloadViews() {
        if (stripeCustomAccount != null) {
            if (stripeCustomAccount.getExternalAccounts() != null && stripeCustomAccount.getExternalAccounts().getData() != null && !stripeCustomAccount.getExternalAccounts().getData().isEmpty()) {
                linearLayoutNewAccount.setVisibility(View.GONE);
                linearLayoutStatusAccount.setVisibility(View.VISIBLE);

                // Comprobamos el status
                switch (stripeCustomAccount.getCapabilities().getCardPayments()) {
                    case "pending":
                        imageViewStatus.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getActivity(), R.color.quantum_yellow500)));
                        textViewInfoStatusBankAccount.setText("Su cuenta bancaria ****" + stripeCustomAccount.getExternalAccounts().getData().get(0).getLast4() + " se encuentra en proceso de validación.");
                        textViewInfoActionRequired.setText("Por seguridad Stripe debe verificar los datos aportados para comprobar que es el propietario de la cuenta. Normalmente el proceso tarda entre 1 y 2 días.\nNo es necesario que realice ninguna acción pero si el proceso se alarga contacte con atencion@velmora.example.");
                        buttonValidateMyBankAccount.setVisibility(View.GONE);
                        buttonChangeBankAccount.setVisibility(View.VISIBLE);
                        break;
                    case "active":
                        imageViewStatus.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getActivity(), R.color.green_18A340)));
                        textViewInfoStatusBankAccount.setText("Su cuenta bancaria ****" + stripeCustomAccount.getExternalAccounts().getData().get(0).getLast4() + " se encuentra activa y preparada para recibir pagos.");
                        textViewInfoActionRequired.setText("");
                        buttonValidateMyBankAccount.setVisibility(View.GONE);
                        buttonChangeBankAccount.setVisibility(View.VISIBLE);
                        break;
                    case "deactivated":
                    case "restricted":
                        imageViewStatus.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getActivity(), R.color.quantum_googred700)));
                        textViewInfoStatusBankAccount.setText("Su cuenta bancaria ****" + stripeCustomAccount.getExternalAccounts().getData().get(0).getLast4() + " no ha podido ser validada.");
                        textViewInfoActionRequired.setText("Stripe no ha podido verificar su cuenta corriente, cambie de cuenta bancaria o pongase en contacto con atencion@velmora.example.");
                        buttonValidateMyBankAccount.setVisibility(View.GONE);
                        buttonChangeBankAccount.setVisibility(View.VISIBLE);
                        break;
                    case "pending_verification":
                    case "inactive":
                        imageViewStatus.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.getActivity(), R.color.quantum_orange800)));
                        // Both values share this branch, so the ternary picks the wording:
                        // "inactive" gives "inactiva.", and anything else gives the
                        // pending-verification text.
                        textViewInfoStatusBankAccount.setText("Su cuenta bancaria ****" + stripeCustomAccount.getExternalAccounts().getData().get(0).getLast4() + " se encuentra " + ((stripeCustomAccount.getCapabilities().getCardPayments().equals("inactive")) ? "inactiva." : "pendiente de verificación."));
                        textViewInfoActionRequired.setText("Por seguridad Stripe requiere algunos datos para verificar que es el propietario de la cuenta.\n\nPulse sobre \"VALIDAR MI CUENTA\" para completar la información requerida. Si tiene algún problema, contacte con atencion@velmora.example.");
                        buttonValidateMyBankAccount.setVisibility(View.VISIBLE);
                        buttonChangeBankAccount.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                linearLayoutNewAccount.setVisibility(View.VISIBLE);
                linearLayoutStatusAccount.setVisibility(View.GONE);
            }
        } else {
            linearLayoutNewAccount.setVisibility(View.VISIBLE);
            linearLayoutStatusAccount.setVisibility(View.GONE);
        }
    }
    //endregion MÉTODOS

    //region WS
    public void wsGetDataBankAccount() {
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading("Por favor, espere...");
        // Set before the call so that a failure's refresh repeats this fetch.
        withoutConexionView.setTAG(TAG_GET_ACCOUNT_INFO);

        Call<StripeCustomAccount> call;

        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        call = apiService.getStripeAccountConnectInfo();

        call.enqueue(new Callback<StripeCustomAccount>() {
            @Override
            public void onResponse(@NonNull Call<StripeCustomAccount> call, @NonNull Response<StripeCustomAccount> response) {
                try {
                    if (response.isSuccessful()) {
                        withoutConexionView.setVisibility(View.GONE);

                        // The body may be null, in which case reloadViews falls back to the entry
                        // form.
                        stripeCustomAccount = response.body();

                        reloadViews();
                    } else {
                        // A 400 whose error body parses to code 0 is treated as a normal outcome.
                        // reloadViews then runs with the stored account, which is null on the
                        // first load and therefore shows the entry form.
                        if (response.code() == 400 && response.errorBody() != null) {
                            withoutConexionView.setVisibility(View.GONE);

                            Gson gson = new GsonBuilder().create();
                            ResponseErrorServerPHP responseServer = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);

                            if (responseServer.getCode() == 0) {
                                reloadViews();
                            } else {
                                // Any other error code goes to the catch, which shows the retry
                                // screen.
                                throw new RuntimeException("Error desconocido al obtener la cuenta corriente" + response.code());
                            }
                        } else if (response.code() == 401) {
                            //  Pedir Login
                            cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                        } else {
                            // Codes other than 400 and 401 also end on the retry screen through
                            // the catch.
                            throw new Exception("Error desconocido " + response.code());
                        }
                    }
                } catch (Exception ex) {
                    // The TAG still names this fetch, so tapping refresh runs wsGetDataBankAccount
                    // again.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("No se han podido recuperar los datos necesarios. Vuelva a intentarlo más tarde y si el problema persiste contacte con atencion@velmora.example");

                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StripeCustomAccount> call, @NonNull Throwable t) {
                withoutConexionView.setVisibility(View.VISIBLE);
                // Reached when no HTTP response arrives at all, so the message asks the user to
                // check the connection.
                withoutConexionView.showWithoutConexion("No se han podido recuperar los datos necesarios. Compruebe su conexión y pulse sobre el logo de Velmora.");

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Posts the normalised IBAN to create the account and branches on the resulting card-payments
     * capability.
     */
    public void wsCreateCustomAccount(String IBAN) {
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading("A continuación rellena el formulario con la mayor cantidad de datos posibles para que stripe pueda validar tu cuenta bancaria...");
        withoutConexionView.setTAG(TAG_WS_CREATE_CUSTOM_ACCOUNT);

        // Hides any earlier validation page so it cannot sit behind the loading overlay.
        webViewValidateAccount.setVisibility(View.GONE);

        try {
            StripeBodyCreateCustomAccount body = new StripeBodyCreateCustomAccount(IBAN);

            Call<StripeCustomAccount> call;

            APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
            call = apiService.createCustomAccount(body);

            call.enqueue(new Callback<StripeCustomAccount>() {
                @Override
                public void onResponse(@NonNull Call<StripeCustomAccount> call, @NonNull Response<StripeCustomAccount> response) {
                    // Active and pending accounts are shown directly. Pending_verification and
                    // inactive chain straight into validation, and deactivated and restricted show
                    // the red panel. Any other value only hides the overlay.
                    if (response.isSuccessful() && response.body() != null) {
                        withoutConexionView.setVisibility(View.GONE);

                        stripeCustomAccount = response.body();

                        switch (stripeCustomAccount.getCapabilities().getCardPayments()) {
                            case "active":
                            case "pending":
                                mostrarMensajeToastAUsuario("Cuenta bancaria añadida correctamente");
                                reloadViews();
                                break;
                            case "pending_verification":
                            case "inactive":
                                wsValidateCustomAccount();
                                break;
                            case "deactivated":
                            case "restricted":
                                reloadViews();
                                break;
                        }
                    } else {
                        // A failure hides the overlay and shows a dialog instead of the retry
                        // screen, so the user stays on the form with the typed IBAN intact.
                        withoutConexionView.setVisibility(View.GONE);
                        mostrarMensaje("VELMORA", "No se ha podido añadir la cuenta bancaria.\n\nVuelva a intentarlo más tarde y si el problema persiste contacte con atencion@velmora.example");

                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<StripeCustomAccount> call, @NonNull Throwable t) {
                    // A network failure is handled like a bad response, keeping the form and the
                    // typed IBAN in place.
                    withoutConexionView.setVisibility(View.GONE);
                    mostrarMensaje("VELMORA", "No se ha podido añadir la cuenta bancaria.\n\nCompruebe su conexión y pulse sobre el logo de Velmora.");

                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            });
        } catch (Exception ex) {
            // Catches errors raised while building the request, before any callback runs.
            FirebaseCrashlytics.getInstance().recordException(ex);

            withoutConexionView.setVisibility(View.GONE);
            mostrarMensaje("VELMORA", "No se ha podido añadir la cuenta bancaria.\n\nVuelva a intentarlo más tarde y si el problema persiste contacte con atencion@velmora.example");
        }
    }

    /**
     * Asks the backend for a Stripe form URL, shows it in the WebView, and fetches the account
     * again when navigation returns to the app's domains.
     */
    public final void wsValidateCustomAccount() {
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading("A continuación rellena el formulario con la mayor cantidad de datos posibles para que stripe pueda validar tu cuenta corriente...");
        // Set before the call so that a failure's refresh requests a new form URL.
        withoutConexionView.setTAG(TAG_VALIDATE_CUSTOM_ACCOUNT);

        webViewValidateAccount.setVisibility(View.GONE);

        try {
            Call<StripeValidateCustomAccount> call;

            APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
            call = apiService.validateCustomAccount();

            call.enqueue(new Callback<StripeValidateCustomAccount>() {
                @Override
                public void onResponse(@NonNull Call<StripeValidateCustomAccount> call, @NonNull Response<StripeValidateCustomAccount> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        stripeCreateCustomAccount = response.body();

                        // Replaces the client installed in loadEvents. Every finished page is
                        // checked by substring against the app's own domains: a match hides the
                        // WebView and fetches the status again, and any other page is shown with
                        // the overlay hidden.
                        webViewValidateAccount.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Back on our own domains: the Stripe form is done
                                if (url.contains("velmora-api.example") || url.contains("velmora.example")) {
                                    webViewValidateAccount.setVisibility(View.GONE);

                                    wsGetDataBankAccount();
                                } else {
                                    webViewValidateAccount.setVisibility(View.VISIBLE);
                                    withoutConexionView.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Loading happens only after the new client is set, so the first finished
                        // page is already handled by it.
                        webViewValidateAccount.loadUrl(stripeCreateCustomAccount.getUrl());
                    } else {
                        // A failure leaves the retry screen up with this request's TAG, so refresh
                        // asks for a new URL.
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion("Se ha producido un error al guardar los datos. Vuelva a intentarlo más tarde.");

                        webViewValidateAccount.setVisibility(View.GONE);

                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<StripeValidateCustomAccount> call, @NonNull Throwable t) {
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("No se han podido recuperar los datos de usuario. Compruebe su conexión y pulse sobre el logo de Velmora.");

                    // Hidden so that the retry screen is the only visible content.
                    webViewValidateAccount.setVisibility(View.GONE);

                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            });
        } catch (Exception ex) {
            // Errors raised before the call is queued get the same retry screen as a network
            // failure.
            FirebaseCrashlytics.getInstance().recordException(ex);

            withoutConexionView.setVisibility(View.VISIBLE);
            withoutConexionView.showWithoutConexion("No se han podido realizar la petición. Compruebe su conexión y pulse sobre el logo de Velmora.");

            webViewValidateAccount.setVisibility(View.GONE);
        }
    }
    //endregion WS
}
