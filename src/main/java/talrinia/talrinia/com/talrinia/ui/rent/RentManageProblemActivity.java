/*
 * Lets the user report a problem with a rental by choosing a reason and typing a description.
 * onCreate binds the views and reads the process extra, attaches listeners, then loads the reasons
 * through the base class helper wsGetReasons into the list and spinner. The send button checks the
 * selection and text length, then posts a RentProblem built from the selected reason's id, the
 * text and process. Success shows a toast and goes back, 401 opens login, and other outcomes show
 * a dialog and are recorded.
 */
package talrinia.talrinia.com.talrinia.ui.rent;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentProblem;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RentManageProblemActivity extends BaseActivity {
    public ImageView imageViewToolbarBack;
    public WithoutConexionView withoutConexionView;
    public Spinner spinnerReasons;
    /**
     * Backing list handed to wsGetReasons together with the spinner. It is cleared before every
     * load, including retries.
     */
    public final List<Reason> listRentProblemReason = new ArrayList<>();
    public EditText editTextDescriptionDetail;
    public Button buttonSendProblem;

    /**
     * Passed unchanged into each report. It is an empty string when the key is missing, and null
     * when the intent has no extras.
     */
    public String process;

    @Override
    public void onBackPressed(){
        finishActivityWithBackTypeEntry(TypeEntry.LEFT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_manage_problem);
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        spinnerReasons = findViewById(R.id.spinner_Reasons);
        editTextDescriptionDetail = findViewById(R.id.editText_DescriptionDetail);
        buttonSendProblem = findViewById(R.id.button_SendProblem);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            process = bundle.containsKey("process")?bundle.getString("process"):"";
        }

        loadEvents();
        wsGetProblemReasons();
    }

    public final void loadEvents(){
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());
        withoutConexionView.setiCallBackRefresh(this::wsGetProblemReasons);
        buttonSendProblem.setOnClickListener(v -> {
            // a reason must be selected before sending
            if (spinnerReasons.getSelectedItemPosition()<=0){
                mostrarMensaje(null, "Debe seleccionar un mótivo");
            }else if (editTextDescriptionDetail.getText().toString().length()<10){
                mostrarMensaje(null, "Introduzca una breve descripción del problema de al menos 10 caracteres");
            }else{
                // The selected spinner item is cast to Reason, so the spinner's adapter must hold
                // Reason objects.
                wsSendRentProblem(new RentProblem(((Reason)spinnerReasons.getSelectedItem()).getId(), editTextDescriptionDetail.getText().toString(), process));
            }
        });
    }

    public final void wsGetProblemReasons(){
        // Clears old entries before reloading, so a retry does not append a second copy of the
        // reasons.
        listRentProblemReason.clear();
        withoutConexionView.showLoading();

        wsGetReasons(ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getRentProblemReasons(), listRentProblemReason, spinnerReasons, withoutConexionView);
    }

    public final void wsSendRentProblem(RentProblem model){
        showLoading("Por favor, espere...", 30000);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).sendRentProblem(model).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // The loading indicator is hidden first in every branch, so it closes whatever the
                // outcome.
                hideLoading();
                if (response.isSuccessful()) {
                    // The analytics event is logged only after the server accepts the report.
                    registerFirebaseEventClick(RentManageProblemActivity.class.getSimpleName(), Constantes.EVENT_PARAM_VALUE_VIEW_CLICKED_BUTTON_SEND_RENT_PROBLEM, model, Constantes.EVENT_SEND_RENT_PROBLEM);
                    mostrarMensajeToastAUsuario("Hemos recibido tu problema. Nos pondremos en contacto contigo.");
                    // Goes back through onBackPressed, so the screen closes with the LEFT entry
                    // type.
                    onBackPressed();
                } else if (response.code() == 401) {
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    mostrarMensaje(null, "No se ha podido enviar el problema. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@tienda.example");
                    // Only the status code is recorded here, not the full response.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                hideLoading();
                mostrarMensaje(null, "No se ha podido enviar el problema. Compruebe su conexión e inténtelo de nuevo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

}
