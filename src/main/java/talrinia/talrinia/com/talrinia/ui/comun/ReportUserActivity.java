package talrinia.talrinia.com.talrinia.ui.comun;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.modelo.server.User;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;

/**
 * Screen for reporting a user: a reason from the spinner plus free text. The user comes from the
 * "user" extra.
 */
public class ReportUserActivity extends BaseActivity
{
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

        // White status bar, the same as the product report screen.
        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        Bundle extras = getIntent().getExtras();

        // Without extras, user stays null.
        if (extras != null) user = (User) extras.getSerializable("user");
        loadEvents();
        wsGetReportUserReasons();
    }

    public final void loadEvents()
    {
        imageViewToolbarBack.setOnClickListener((v) -> onBackPressed());

        // Retry on the no-connection view asks for the reasons again.
        withoutConexionView.setiCallBackRefresh(() -> wsGetReportUserReasons());

        buttonSendReport.setOnClickListener((v) ->
        {
            // Position 0 is treated as the placeholder, and -1 means an empty spinner. Both show
            // the message.
            if (spinnerReasons.getSelectedItemPosition() <= 0) mostrarMensaje(null, "Debe seleccionar un m\u00f3tivo");
        });
    }

    public final void wsGetReportUserReasons()
    {

    }
}
