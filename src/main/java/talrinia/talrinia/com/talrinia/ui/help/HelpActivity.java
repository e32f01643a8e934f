/*
 * Shows a help menu as a list of sections and, when one is picked, replaces the list with that
 * section's text on the same screen. The shared field helpScreen holds the current page. The
 * option callback and the launch extras write it, and actualizarVistas reads it to set the toolbar
 * title and to choose which of the two views is visible. onBackPressed either returns to the menu
 * or finishes, depending on helpScreen and closeOnBack. The views are bound in onCreate before any
 * listener or adapter uses them.
 */
package talrinia.talrinia.com.talrinia.ui.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Option;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.OptionAdapter;
import talrinia.talrinia.com.talrinia.util.MyApplication;

public class HelpActivity extends BaseActivity{

    public ImageView 		imageViewToolbarBack;
    public TextView        textViewToolbarTitle;
    public RecyclerView	recyclerViewOptionsHelp;
    public TextView        textViewHelp;
    public IcallBackItemOptionSelected icallBackItemOptionSelected;
    public HelpScreen helpScreen = HelpScreen.MAIN_HELP;
    /**
     * True when the activity was opened with any extras, so back finishes at once instead of
     * returning to the menu.
     */
    public boolean closeOnBack = false;

    @Override
    public void onBackPressed() {
        // Example: opened without extras, the user taps "Envíos". The first back resets to
        // MAIN_HELP and redraws the list, and the second back finishes. Opened with extras for
        // GENERAL_HELP_ENVIOS, the first back finishes.
        if (helpScreen.equals(HelpScreen.MAIN_HELP) || closeOnBack) {
            finishActivityWithBackTypeEntry(TypeEntry.LEFT);
        } else {
            helpScreen = HelpScreen.MAIN_HELP;
            // Redraws so the list replaces the section text.
            actualizarVistas();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        imageViewToolbarBack	= (ImageView)findViewById(R.id.imageView_ToolbarBack);
        textViewToolbarTitle    = (TextView) findViewById(R.id.textView_ToolbarTitle);
        recyclerViewOptionsHelp = (RecyclerView) findViewById(R.id.recyclerView_OptionsHelp);
        textViewHelp            = (TextView) findViewById(R.id.textView_Help);
        ponerStatusBarColorClaro(R.color.blanco_ffffff);
        // Must come before inicializarOptionsMainHelp, which hands icallBackItemOptionSelected to
        // the adapter; in the other order the adapter would receive null.
        loadEvents();
        inicializarOptionsMainHelp();

        Bundle bundle = getIntent().getExtras();
        // Any extras bundle counts: closeOnBack is set even when the helpScreen key is absent, and
        // then the menu is shown.
        if (bundle != null) {
            if (bundle.containsKey("helpScreen")) {
                helpScreen = (HelpScreen) bundle.getSerializable("helpScreen");
            } else {
                helpScreen = HelpScreen.MAIN_HELP;
            }
            closeOnBack = true;
        }
        // Runs after the extras are read, so the first draw already shows the requested page.
        actualizarVistas();
    }

    public final void loadEvents(){
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());
        // Stored in a field because the adapter created later takes it. Each tap sets helpScreen,
        // logs the click and redraws.
        icallBackItemOptionSelected = (item, position) -> {
            // These labels must match the option names in inicializarOptionsMainHelp exactly. A
            // name with no case leaves helpScreen unchanged, but the click is still logged and the
            // view redrawn.
            switch(((Option) item).getName()){
                case "Guía del alquiler":
                    helpScreen = HelpScreen.GUIDE_RENT;
                    break;
                case "Reglas de la comunidad":
                    helpScreen = HelpScreen.GENERAL_HELP_REGLAS_COMUNIDAD;
                    break;
                case "Registro y login":
                    helpScreen = HelpScreen.GENEERAL_HELP_REGISTRO_LOGIN;
                    break;
                case "Publicar prendas":
                    helpScreen = HelpScreen.GENERAL_HELP_PUBLICAR_PRENDAS;
                    break;
                case "Alquiler paso a paso":
                    helpScreen = HelpScreen.GENERAL_HELP_ALQUILER_PASO_A_PASO;
                    break;
                case "Envíos":
                    helpScreen = HelpScreen.GENERAL_HELP_ENVIOS;
                    break;
                case "Ingresos y pagos":
                    helpScreen = HelpScreen.GENERAL_HELP_INGRESOS_Y_PAGOS;
                    break;
                case "Código de devolución":
                    helpScreen = HelpScreen.GENERAL_HELP_CODIGO_DEVOLUCION;
                    break;
                case "Precio y fianza":
                    helpScreen = HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA;
                    break;
                case "Contacta":
                    helpScreen = HelpScreen.GENERAL_HELP_CONTACTA;
                    break;
            }
            // Records the click with the activity's simple class name and the chosen label.
            registerFirebaseEventClick(HelpActivity.class.getSimpleName(), "Seccion ayuda",((Option)item).getName(),null);
            actualizarVistas();
        };
    }

    /**
     * Method to initialize the recyclerView with all the help options
     */
    public void inicializarOptionsMainHelp() {
        // The order here is the on-screen order of the menu, and each label is also the key the
        // click callback switches on.
        ArrayList<Option> options = new ArrayList<>();
        options.add(new Option("Guía del alquiler",false,false, ""));
        options.add(new Option("Reglas de la comunidad",false,false, ""));
        options.add(new Option("Registro y login",false,false,""));
        options.add(new Option("Publicar prendas",false,false,""));
        options.add(new Option("Envíos",false,false,""));
        options.add(new Option("Alquiler paso a paso",false,false,""));
        options.add(new Option("Ingresos y pagos",false,false,""));
        options.add(new Option("Precio y fianza",false,false,""));
        options.add(new Option("Código de devolución",false,false,""));
        options.add(new Option("Contacta",false,false,""));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing drawable fail here with an exception rather than later
        // inside the divider.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation)));
        recyclerViewOptionsHelp.addItemDecoration(dividerItemDecoration);
        recyclerViewOptionsHelp.setLayoutManager(linearLayoutManager);
        // The adapter receives the callback built in loadEvents, so taps land in that lambda.
        recyclerViewOptionsHelp.setAdapter(new OptionAdapter(getActivity(), options, true, false,false, icallBackItemOptionSelected));
        if (recyclerViewOptionsHelp.getAdapter() != null) {
            recyclerViewOptionsHelp.getAdapter().notifyDataSetChanged();
        }
    }

    public final void actualizarVistas(){
        // Both views are hidden first so that exactly one of them is visible after each call.
        recyclerViewOptionsHelp.setVisibility(View.GONE);
        textViewHelp.setVisibility(View.GONE);
        if (helpScreen.equals(HelpScreen.MAIN_HELP)) {
            textViewToolbarTitle.setText("Ayuda");
            recyclerViewOptionsHelp.setVisibility(View.VISIBLE);
        } else {
            textViewHelp.setVisibility(View.VISIBLE);
            // A helpScreen value not matched by this chain leaves the text view showing its
            // previous title and text.
            if (helpScreen.equals(HelpScreen.GUIDE_RENT)) {
                textViewToolbarTitle.setText("Guía del alquiler");
                textViewHelp.setText(R.string.help_guide_rent);
            } else if (helpScreen.equals(HelpScreen.GENERAL_HELP_REGLAS_COMUNIDAD)) {
                textViewToolbarTitle.setText("Reglas comunidad");
                textViewHelp.setText(R.string.help_reglas_comunidad);
            } else if (helpScreen.equals(HelpScreen.GENEERAL_HELP_REGISTRO_LOGIN)) {
                textViewToolbarTitle.setText("Registro y login");
                textViewHelp.setText(R.string.help_login);
            } else if (helpScreen.equals(HelpScreen.GENERAL_HELP_PUBLICAR_PRENDAS)) {
                textViewToolbarTitle.setText("Publicar prendas");
                textViewHelp.setText(R.string.help_publica);
            } else if (helpScreen.equals(HelpScreen.GENERAL_HELP_ALQUILER_PASO_A_PASO)) {
                textViewToolbarTitle.setText("Alquiler paso a paso");
                textViewHelp.setText(R.string.help_alquiler_paso_a_paso);
            } else if (helpScreen.equals(HelpScreen.GENERAL_HELP_ENVIOS)) {
                textViewToolbarTitle.setText("Envíos");
                textViewHelp.setText(R.string.help_envios);
            } else if (helpScreen.equals(HelpScreen.GENERAL_HELP_INGRESOS_Y_PAGOS)) {
                textViewToolbarTitle.setText("Ingresos y pagos");
                textViewHelp.setText(R.string.help_ingresos_pagos);
            }  else if (helpScreen.equals(HelpScreen.GENERAL_HELP_CODIGO_DEVOLUCION)) {
                textViewToolbarTitle.setText("Códigos de devolución");
                textViewHelp.setText(R.string.help_codigos_alquiler_devolucion);
            } else if (helpScreen.equals(HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA)) {
                textViewToolbarTitle.setText("Precio y fianza");
                textViewHelp.setText(R.string.help_precio_fianza);
            }  else if(helpScreen.equals(HelpScreen.GENERAL_HELP_CONTACTA)){
                textViewToolbarTitle.setText("Contacto");
                textViewHelp.setText(R.string.help_contacto);
            }
        }
    }
}
