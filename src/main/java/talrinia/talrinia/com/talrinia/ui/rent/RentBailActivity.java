/*
 * Lets the user request a refund of a rent's bail. It fetches the rent by the id passed in the
 * intent, shows a form with the maximum amount as a hint, validates the amount and reason, and
 * posts a RentBail to the PHP API. onCreate reads the extras and wires the listeners once, while
 * onResume fetches the rent on every resume, so the form shows the server state after returning
 * from another screen. The rent field is filled only by that fetch and is read by the validation
 * and the request. Both API calls handle success, a 401 response, other HTTP errors and network
 * failures separately.
 */
package talrinia.talrinia.com.talrinia.ui.rent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentBail;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RentBailActivity extends BaseActivity {

    public ImageView imageViewToolbarBack;

    public WithoutConexionView withoutConexionView;
    public NestedScrollView nestedScrollViewContainer;

    public EditText editTextBail;
    public EditText editTextReason;

    public Button buttonRequestBail;

    public Long idRent;
    public Rent rent;
    /**
     * Passed to BaseActivity when the screen closes, and stays null if the intent carries no
     * extras.
     */
    public TypeEntry typeClose;

    @Override
    public void onBackPressed() {
        // Both the toolbar arrow and a successful request come through here, so every exit closes
        // with the same typeClose.
        finishActivityWithBackTypeEntry(typeClose);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_bail);

        this.imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        this.withoutConexionView = findViewById(R.id.withoutConexionView);
        this.nestedScrollViewContainer = findViewById(R.id.nestedScrollView_Container);
        this.editTextBail = findViewById(R.id.editText_Bail);
        this.editTextReason = findViewById(R.id.editText_Reason);
        this.buttonRequestBail = findViewById(R.id.button_RequestBail);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key falls back to TypeEntry.NONE for typeClose and to null for idRent.
            // getLong is only called when the key exists, because it would return 0 for an absent
            // key.
            typeClose = extras.containsKey("typeClose") ? (TypeEntry) extras.getSerializable("typeClose") : TypeEntry.NONE;
            idRent = extras.containsKey("idRent") ? Long.valueOf(extras.getLong("idRent")) : null;
        }

        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an id no request is made, and the views keep their layout defaults.
        if (idRent != null)
            wsGetRent(idRent);
    }

    public final void loadEvents() {
        this.imageViewToolbarBack.setOnClickListener(v -> onBackPressed());

        this.buttonRequestBail.setOnClickListener(v -> {
            // Checks run in this order: empty or unreadable amount, amount above the rent's bail, reason shorter
            // than 10 characters. The request is built only if all pass. The limit is strict: with
            // a bail of 150, 150 is accepted and 150.01 is rejected.
            Double amount = parseAmount(this.editTextBail.getText().toString());
            // The reason check counts raw characters, so spaces count toward the 10.
            if (amount == null)
                mostrarMensaje("Información", "Por favor, introduzca un importe.");
            else if (amount > this.rent.getPriceBail())
                mostrarMensaje("Información", "El importe máximo de reclamación de la fianza son " + Utilities.formatDouble(this.rent.getPriceBail()) + " €");
            else if (this.editTextReason.getText().toString().length() < 10)
                mostrarMensaje("Información", "Debe introducir la razón por la que solicita la devolución de fianza. (Al menos 10 caracteres)");
            else
                wsApplyBail(new RentBail(this.rent.getId(), amount, this.editTextReason.getText().toString()));

        });
    }

    /**
     * Returns null instead of throwing, so the caller treats empty and non-numeric text alike: ""
     * and "12,5" give null, while "12.5" gives 12.5.
     */
    private static Double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public final void showDataBail() {
        this.withoutConexionView.setVisibility(View.GONE);
        this.nestedScrollViewContainer.setVisibility(View.VISIBLE);

        // The hint shows the same formatted limit that the validation enforces, so the user sees
        // the maximum before typing.
        this.editTextBail.setHint("Importe máximo " + Utilities.formatDouble(this.rent.getPriceBail()) + " €");
    }

    public final void wsApplyBail(RentBail rentBail) {
        // hideLoading is called first in both callbacks, so the indicator clears on success, on an
        // HTTP error and on a network failure alike.
        showLoading("Por favor, espere...", 30000);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).applyBail(rentBail).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    registerFirebaseEventClick(RentBailActivity.class.getSimpleName(), Constantes.EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_REQUEST_DEPOSIT, rentBail, null);
                    mostrarMensajeToastAUsuario("Se ha enviado la reclamación de la fianza. Nos pondremos en contacto contigo.");
                    // The screen closes only on success, so a failed request leaves the form
                    // filled in for another try.
                    onBackPressed();
                } else if (response.code() == 401) {
                    // Unauthorized: back to the login screen
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    mostrarMensaje("Información", "No se ha podido enviar la reclamación de la fianza. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@tienda.example");
                    // The full response text is recorded so that unexpected status codes can be
                    // traced in Crashlytics.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable throwable) {
                hideLoading();
                mostrarMensaje("Información", "No se ha podido enviar la reclamación de la fianza. Compruebe su conexión e inténtelo de nuevo.");
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });
    }

    public final void wsGetRent(long idRent) {
        // The form stays hidden until a rent arrives, and showDataBail swaps the two views back on
        // success.
        this.withoutConexionView.setVisibility(View.VISIBLE);
        this.nestedScrollViewContainer.setVisibility(View.GONE);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getRent((idRent)).enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call, @NonNull Response<Rent> response) {
                if (response.isSuccessful()) {
                    // Retrofit on Android delivers this callback on the main thread, so the field
                    // and the views can be updated directly.
                    rent = response.body();

                    showDataBail();
                } else if (response.code() == 401) {
                    // Unauthorized: back to the login screen
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    // Server errors and connection failures show different messages in the same
                    // view, and both keep the form hidden.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar la información del alquiler. Vuelva a intentarlo más tarde.");
                    nestedScrollViewContainer.setVisibility(View.GONE);

                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rent> call, @NonNull Throwable throwable) {
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se ha podido recuperar la información del alquiler. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                nestedScrollViewContainer.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });
    }
}
