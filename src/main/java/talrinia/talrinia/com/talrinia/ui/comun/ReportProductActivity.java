/*
 * Lets the user report a product. It loads the list of report reasons from the server into a
 * spinner, then sends the chosen reason and a free-text description. onCreate reads the Product
 * from the "product" extra, wires the listeners and starts the reason fetch. The inherited
 * wsGetReasons fills listReportProductReason and the spinner and drives the loading and
 * no-connection states of withoutConexionView. A successful send logs an analytics event, shows a
 * toast and closes the screen; a 401 sends the user to the login screen; any other failure shows a
 * message and is reported to Crashlytics.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.modelo.server.ReportProduct;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportProductActivity extends BaseActivity
{
    /**
     * Final and reused on every fetch; it is cleared before each request so a retry does not
     * append the reasons a second time.
     */
    public final List<Reason> listReportProductReason = new ArrayList<>();

    public ImageView imageViewToolbarBack;
    public WithoutConexionView withoutConexionView;
    public TextView textViewIntro;
    public Spinner spinnerReasons;
    public EditText editTextDescriptionDetail;
    public Button buttonSendReport;

    public Product product;

    @Override
    public void onBackPressed()
    {
        // Closes with the left-side transition, both for system back and for the toolbar arrow.
        finishActivityWithBackTypeEntry(TypeEntry.LEFT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_product);

        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = (WithoutConexionView) findViewById(R.id.withoutConexionView);
        textViewIntro = (TextView) findViewById(R.id.textView_Intro);
        spinnerReasons = (Spinner) findViewById(R.id.spinner_Reasons);
        editTextDescriptionDetail = (EditText) findViewById(R.id.editText_DescriptionDetail);
        buttonSendReport = (Button) findViewById(R.id.button_SendReport);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        Bundle extras = getIntent().getExtras();

        if (extras != null) product = (Product) extras.getSerializable("product");
        loadEvents();
        wsGetReportProductReasons();
    }

    public final void loadEvents()
    {
        imageViewToolbarBack.setOnClickListener((v) -> onBackPressed());

        // The retry action of the no-connection view runs the same fetch again, which clears the
        // list first.
        withoutConexionView.setiCallBackRefresh(() -> wsGetReportProductReasons());

        buttonSendReport.setOnClickListener((v) ->
        {
            // Position 0 is treated as "nothing chosen", so the first spinner entry acts as a
            // placeholder, and -1 (an empty spinner) is rejected as well. Otherwise the report is
            // built from the product id, the selected Reason's id and the description text;
            // product is only set when the intent carried extras.
            if (spinnerReasons.getSelectedItemPosition() <= 0) mostrarMensaje(null, "Debe seleccionar un m\u00f3tivo");
            else wsSendProductReport(new ReportProduct(product.getId(), ((Reason) spinnerReasons.getSelectedItem()).getId(), editTextDescriptionDetail.getText().toString()));
        });
    }

    public final void wsGetReportProductReasons()
    {
        // Clearing must happen before the request so that the list handed to wsGetReasons holds
        // only this response's reasons.
        listReportProductReason.clear();
        withoutConexionView.showLoading();

        // Passes the shared list, the spinner and the status view so the inherited helper can fill
        // them and switch the status view when the call finishes.
        wsGetReasons(ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getReportProductReasons(), listReportProductReason, spinnerReasons, withoutConexionView);
    }

    public final void wsSendProductReport(ReportProduct reportProduct)
    {
        showLoading("Por favor, espere...", 30000);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).sendProductReport(reportProduct).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // The loading dialog is hidden first in every branch, so none of the outcomes
                // leaves it on screen.
                hideLoading();
                if (response.isSuccessful()) {
                    // The analytics event carries the sent report, and it is recorded only after
                    // the server accepted it.
                    registerFirebaseEventClick(ReportProductActivity.class.getSimpleName(), Constantes.EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEND_REPORT_PRODUCT, reportProduct, Constantes.EVENT_SEND_REPORT_PRODUCT);
                    mostrarMensajeToastAUsuario("Hemos recibido tu denuncia. La revisaremos lo antes posible.");
                    // Closes the screen through the same left transition as the back button once
                    // the report is accepted.
                    onBackPressed();
                } else if (response.code() == 401) {
                    // An unauthorized response leaves the form and opens the login type screen.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                } else {
                    mostrarMensaje(null, "No se ha podido enviar la denuncia. Vuelva a intentarlo más tarde.");
                    // Any other HTTP status is recorded with its code in the message, for example
                    // "Error desconocido 500".
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                hideLoading();
                // Reached when no HTTP response arrived at all, such as a network error, so the
                // message asks the user to check the connection.
                mostrarMensaje(null, "No se ha podido enviar la denuncia. Compruebe su conexión e inténtelo de nuevo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
