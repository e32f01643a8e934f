/*
 * Lets the user report another user. It loads the report reasons from the server into a spinner,
 * then submits the selected reason with a free-text description. onCreate takes the User from the
 * "user" extra, wires the listeners and starts the reason fetch. The inherited wsGetReasons fills
 * listReportUserReason and the spinner and switches withoutConexionView between loading, content
 * and no-connection states. On success it logs an analytics event, shows a toast and closes the
 * screen; a 401 opens the login screen with the login request code; other errors show a message
 * and are sent to Crashlytics.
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
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.modelo.server.ReportUser;
import talrinia.talrinia.com.talrinia.modelo.server.User;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportUserActivity extends BaseActivity
{
    /**
     * Kept for the life of the screen and emptied before each fetch, so retrying never duplicates
     * spinner entries.
     */
    public final List<Reason> listReportUserReason = new ArrayList<>();
    public ImageView imageViewToolbarBack;
    public WithoutConexionView withoutConexionView;
    public TextView textViewIntro;
    public Spinner spinnerReasons;
    public EditText editTextDescriptionDetail;
    public Button buttonSendReport;

    public User user;

    @Override
    public void onBackPressed()
    {
        // Both system back and the toolbar arrow close the screen with the left transition.
        finishActivityWithBackTypeEntry(TypeEntry.LEFT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user);

        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = (WithoutConexionView) findViewById(R.id.withoutConexionView);
        textViewIntro = (TextView) findViewById(R.id.textView_Intro);
        spinnerReasons = (Spinner) findViewById(R.id.spinner_Reasons);
        editTextDescriptionDetail = (EditText) findViewById(R.id.editText_DescriptionDetail);
        buttonSendReport = (Button) findViewById(R.id.button_SendReport);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        Bundle extras = getIntent().getExtras();

        if (extras != null) user = (User) extras.getSerializable("user");
        loadEvents();
        wsGetReportUserReasons();
    }

    public final void loadEvents()
    {
        imageViewToolbarBack.setOnClickListener((v) -> onBackPressed());

        // Retry from the no-connection view repeats the whole fetch, including clearing the list.
        withoutConexionView.setiCallBackRefresh(() -> wsGetReportUserReasons());

        buttonSendReport.setOnClickListener((v) ->
        {
            // Index 0 counts as no reason chosen (the first entry is a placeholder), and -1 for an
            // empty spinner is refused too. A valid pick builds the report from the user's id, the
            // Reason id and the typed description; user is set only when extras were present.
            if (spinnerReasons.getSelectedItemPosition() <= 0) mostrarMensaje(null, "Debe seleccionar un m\u00f3tivo");
            else wsSendUserReport(new ReportUser(user.getUserId(), ((Reason) spinnerReasons.getSelectedItem()).getId(), editTextDescriptionDetail.getText().toString()));
        });
    }

    public final void wsGetReportUserReasons()
    {
        // The list must be emptied before the call so that it ends up holding only the reasons
        // from this response.
        listReportUserReason.clear();
        withoutConexionView.showLoading();

        // The inherited helper receives the list, the spinner and the status view, and fills and
        // updates them when the response arrives.
        wsGetReasons(ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getReportUserReasons(), listReportUserReason, spinnerReasons, withoutConexionView);
    }

    public final void wsSendUserReport(ReportUser reportUser)
    {
        showLoading("Por favor, espere...", 30000);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).sendReportUser(reportUser).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Hiding the loading dialog comes first so that every outcome dismisses it.
                hideLoading();
                if (response.isSuccessful()) {
                    // The analytics click event is logged only for a successful send and includes
                    // the submitted report.
                    registerFirebaseEventClick(ReportUserActivity.class.getSimpleName(), Constantes.EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEND_REPORT_USER, reportUser, Constantes.EVENT_SEND_REPORT_USER);
                    mostrarMensajeToastAUsuario("Hemos recibido tu reporte. Lo revisaremos lo antes posible.");
                    // Leaves the screen via the same left transition as back after the server
                    // accepts the report.
                    onBackPressed();
                } else if (response.code() == 401) {
                    // Unlike the product report, this passes Constantes.REQUEST_LOGIN when opening
                    // the login type screen on a 401.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    mostrarMensaje(null, "No se ha podido enviar el reporte. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@tienda.example");
                    // Non-401 HTTP failures are recorded with the status code appended, for
                    // example "Error desconocido 503".
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                hideLoading();
                // onFailure means no HTTP response was received, so the user is told to check the
                // connection rather than to try later.
                mostrarMensaje(null, "No se ha podido enviar el reporte. Compruebe su conexión e inténtelo de nuevo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
