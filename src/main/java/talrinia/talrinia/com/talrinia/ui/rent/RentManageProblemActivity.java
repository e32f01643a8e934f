package talrinia.talrinia.com.talrinia.ui.rent;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentProblem;

/**
 * Lets the user report a problem with a rent by picking a reason, writing a description and
 * sending both with the process received from the caller.
 */
public class RentManageProblemActivity extends BaseActivity {
    public ImageView imageViewToolbarBack;
    public WithoutConexionView withoutConexionView;
    public Spinner spinnerReasons;
    public final List<Reason> listRentProblemReason = new ArrayList<>();
    public EditText editTextDescriptionDetail;
    public Button buttonSendProblem;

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
            // process falls back to an empty string when the extra is missing.
            process = bundle.containsKey("process")?bundle.getString("process"):"";
        }

        loadEvents();
        wsGetProblemReasons();
    }

    public final void loadEvents(){
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());
        // Retry reloads the reason list.
        withoutConexionView.setiCallBackRefresh(this::wsGetProblemReasons);
        buttonSendProblem.setOnClickListener(v -> {
            // a reason must be selected before sending
            if (spinnerReasons.getSelectedItemPosition()<=0){
                mostrarMensaje(null, "Debe seleccionar un mótivo");
            }else if (editTextDescriptionDetail.getText().toString().length()<10){
                mostrarMensaje(null, "Introduzca una breve descripción del problema de al menos 10 caracteres");
            }else{
                // The spinner's adapter must hold Reason objects for this cast.
                wsSendRentProblem(new RentProblem(((Reason)spinnerReasons.getSelectedItem()).getId(), editTextDescriptionDetail.getText().toString(), process));
            }
        });
    }

    public final void wsGetProblemReasons(){
    }

    public final void wsSendRentProblem(RentProblem model){
    }

}
