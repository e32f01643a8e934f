/*
 * Shows the options of one product field, fetched from the server, and lets the user pick values,
 * which it returns to the calling screen. onCreate reads the field, the current selection, the
 * close direction and the add-brand flag from the extras, then requests the options. When they
 * arrive it builds an adapter for the field type: a square grid, a color grid, or an alphabetical
 * list with a search box. Every tap runs through one callback that edits listFieldDatumsSelected,
 * and every way out (back key, toolbar arrow, a newly added brand) goes through
 * backToActivityWithResult, which returns that list under "listFieldsDatum".
 */
package talrinia.talrinia.com.talrinia.ui.search.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.FieldType;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Field;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddNewBrandActivity;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.search.adapter.MultipleColorAdapter;
import talrinia.talrinia.com.talrinia.ui.search.adapter.SimpleListAdapter;
import talrinia.talrinia.com.talrinia.ui.search.adapter.SimpleSquadAdapter;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectFieldDatumActivity extends BaseActivity {

    /**
     * Direction passed to finishActivityWithBackTypeEntry on close; it defaults to TypeEntry.NONE
     * when the extras lack "typeClose".
     */
    public TypeEntry typeClose;
    public Field field;
    /**
     * Selection being edited, read from the "listFieldsDatum" extra. The adapters and the tap
     * callback use it, and it is returned as the result; when it is null the screen closes with
     * RESULT_CANCELED.
     */
    public ArrayList<FieldDatum> listFieldDatumsSelected;
    /**
     * When true, recrearFieldDatumSingleList adds a final row that opens AddNewBrandActivity.
     */
    public boolean posibilityToAddNewBrand;

    public ImageView imageViewToolbarBack;
    public TextView textViewToolbarTitle;
    public LinearLayout linearLayoutContainer;
    public WithoutConexionView withoutConexionView;
    public EditText editTextNameSimpleList;
    public RecyclerView recyclerViewFieldsDatum;

    /**
     * Options exactly as the server returned them; recrearFieldDatumSingleList only reads this
     * list.
     */
    public ArrayList<FieldDatum> listFieldDatumsOptioms;
    /**
     * Filtered, sorted list with letter header rows that the SIMPLE_LIST adapter shows. It is
     * created only for SIMPLE_LIST fields and is refilled in place, never replaced.
     */
    public ArrayList<FieldDatum> listFieldDatumOptionsSingleList;

    public IcallBackItemOptionSelected icallBackItemOptionSelected;

    /**
     * The system back key returns the current selection instead of closing without a result.
     */
    @Override
    public void onBackPressed() {
        backToActivityWithResult();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_field_datum);

        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        textViewToolbarTitle = (TextView) findViewById(R.id.textView_ToolbarTitle);
        withoutConexionView = (WithoutConexionView) findViewById(R.id.withoutConexionView);
        linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayout_Container);
        editTextNameSimpleList = (EditText) findViewById(R.id.editText_NameSimpleList);
        recyclerViewFieldsDatum = (RecyclerView) findViewById(R.id.recyclerView_FieldsDatum);

        // Keys read here must match those the caller puts in; field is required, because every
        // later method calls field.getFieldType() or field.getName().
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            field = extras.containsKey("field") ? (Field) extras.getSerializable("field") : null;
            listFieldDatumsSelected = extras.containsKey("listFieldsDatum") ? (ArrayList<FieldDatum>) extras.getSerializable("listFieldsDatum") : null;
            typeClose = extras.containsKey("typeClose") ? (TypeEntry) extras.getSerializable("typeClose") : TypeEntry.NONE;
            posibilityToAddNewBrand = extras.containsKey("posibilityToAddNewBrand") ? extras.getBoolean("posibilityToAddNewBrand") : false;
        }

        //ajustamos la barra de sistema a claro
        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);

        // events() must run before the response arrives, because mostrarFieldsDatums hands
        // icallBackItemOptionSelected to the adapter. ponerVistasEnEstadoInicial creates the
        // SIMPLE_LIST backing list that the response handler fills.
        events();

        ponerVistasEnEstadoInicial();

        getListFieldDatumOptionsEnWS();
    }


    //ponemos eventos a los objetos
    public final void events() {
        imageViewToolbarBack.setOnClickListener(view -> backToActivityWithResult());

        // The error view's refresh action repeats the whole request.
        withoutConexionView.setiCallBackRefresh(this::getListFieldDatumOptionsEnWS);

        // One callback serves all three adapters; ob is the tapped FieldDatum and position its
        // adapter index.
        icallBackItemOptionSelected = (ob, position) -> {
            // Square and list fields allow one value per field: tapping the selected value
            // deselects it, tapping another replaces the entry Utilities.getSelectedFieldDatum
            // returns for this field.
            if (field.getFieldType().equals(FieldType.SIMPLE_SQUAD.toString()) || field.getFieldType().equals(FieldType.SIMPLE_LIST.toString())) {
                FieldDatum fieldDatumPulsado = (FieldDatum) ob;

                // Only the synthetic row built in recrearFieldDatumSingleList has isAddBrand set,
                // so this branch is reached from SIMPLE_LIST fields.
                if (fieldDatumPulsado.isAddBrand()) {
                    registerFirebaseEventClick(SelectFieldDatumActivity.class.getSimpleName(), "texto a\u00f1adir marca", null, null);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("field", field);
                    bundle.putSerializable("typeClose", TypeEntry.LEFT);
                    // REQUEST_ADD_NEW_BRAND must match the check in onActivityResult.
                    cambiarPantalla(AddNewBrandActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_ADD_NEW_BRAND, bundle, false);
                } else {
                    registerFirebaseEventClick(SelectFieldDatumActivity.class.getSimpleName(), "vista caracteristica", field, null);

                    // contains and remove rely on FieldDatum.equals to match the tapped item with
                    // the stored one.
                    if (listFieldDatumsSelected.contains(ob)) {
                        listFieldDatumsSelected.remove(ob);
                    } else {
                        if (listFieldDatumsSelected.contains(Utilities.getSelectedFieldDatum(listFieldDatumsSelected, field))) {
                            listFieldDatumsSelected.remove(Utilities.getSelectedFieldDatum(listFieldDatumsSelected, field));
                        }
                        // Tags the datum with this field's name before it goes into the shared
                        // selection list.
                        fieldDatumPulsado.setType(field.getName());
                        listFieldDatumsSelected.add(fieldDatumPulsado);
                    }

                    //actualizamos la vista
                    recyclerViewFieldsDatum.getAdapter().notifyDataSetChanged();
                }
            } else if (field.getFieldType().equals(FieldType.MULTIPLE_COLOR.toString())) {
                registerFirebaseEventClick(SelectFieldDatumActivity.class.getSimpleName(), "vista caracteristica", field, null);

                if (listFieldDatumsSelected.contains(ob)) {
                    listFieldDatumsSelected.remove(ob);
                } else {
                    FieldDatum fieldDatumPulsado = (FieldDatum) ob;
                    fieldDatumPulsado.setType(field.getName());
                    listFieldDatumsSelected.add(fieldDatumPulsado);
                }

                //actualizamos la vista
                recyclerViewFieldsDatum.getAdapter().notifyItemChanged(position);
            }
        };

        //escuchamos el evento al escribir en el edittex del nombre del campo
        editTextNameSimpleList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit restarts the debounce timer instead of filtering at once.
                restartHandlerUpdateListSingleOptions();
            }
        });

    }

    //vamos a usar un handler y un runnable para actualizar la lista al escribir
    public static Handler handlerUpdateListSingleOptions = new Handler();
    /**
     * Rebuilds the filtered list from the current text, passes the text to SimpleListAdapter, and
     * redraws on the UI thread.
     */
    public Runnable runnableUpdateListSingleOptions = () -> {
        recrearFieldDatumSingleList(editTextNameSimpleList.getText().toString());
        //actualizamos el texto de búsqueda si el adapter es de lista simple
        if (recyclerViewFieldsDatum.getAdapter() instanceof SimpleListAdapter) {
            ((SimpleListAdapter) recyclerViewFieldsDatum.getAdapter()).setTextSearch(editTextNameSimpleList.getText().toString());
        }
        runOnUiThread(() -> recyclerViewFieldsDatum.getAdapter().notifyDataSetChanged());
    };

    /**
     * Debounce: removing the pending runnable before posting means typing "casa" quickly filters
     * once, 200 ms after the last key, instead of four times.
     */
    public void restartHandlerUpdateListSingleOptions() {
        handlerUpdateListSingleOptions.removeCallbacks(runnableUpdateListSingleOptions);
        handlerUpdateListSingleOptions.postDelayed(runnableUpdateListSingleOptions, 200);
    }

    //ponemos la apariencia de los objetos en parado
    public final void ponerVistasEnEstadoInicial() {
        textViewToolbarTitle.setText(field.getName());

        // Only SIMPLE_LIST shows the search box. For other types it stays hidden, so the text
        // watcher never fires and the unset list field is never touched.
        if (field.getFieldType().equals(FieldType.SIMPLE_LIST.toString())) {
            editTextNameSimpleList.setVisibility(View.VISIBLE);
            listFieldDatumOptionsSingleList = new ArrayList<>();
        } else {
            editTextNameSimpleList.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the options arrive; picks layout and adapter from the field type, with four
     * columns for both grid types.
     */
    public final void mostrarFieldsDatums() {
        if (field.getFieldType().equals(FieldType.SIMPLE_SQUAD.toString())) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerViewFieldsDatum.setLayoutManager(layoutManager);
            recyclerViewFieldsDatum.setAdapter(new SimpleSquadAdapter(getActivity(), listFieldDatumsOptioms, listFieldDatumsSelected, icallBackItemOptionSelected));
        } else if (field.getFieldType().equals(FieldType.MULTIPLE_COLOR.toString())) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerViewFieldsDatum.setLayoutManager(layoutManager);
            recyclerViewFieldsDatum.setAdapter(new MultipleColorAdapter(getActivity(), listFieldDatumsOptioms, listFieldDatumsSelected, icallBackItemOptionSelected));
        } else if (field.getFieldType().equals(FieldType.SIMPLE_LIST.toString())) {
            // This type adds a divider item decoration and uses a vertical list.
            DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getActivity(), R.drawable.divider)));
            recyclerViewFieldsDatum.addItemDecoration(divider);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewFieldsDatum.setLayoutManager(layoutManager);
            // The adapter gets listFieldDatumOptionsSingleList, the grouped copy, not the raw
            // options, and the current search text.
            recyclerViewFieldsDatum.setAdapter(new SimpleListAdapter(getActivity(), listFieldDatumOptionsSingleList, listFieldDatumsSelected, editTextNameSimpleList.getText().toString(), icallBackItemOptionSelected));
        }
    }


    //filtramos por el texto, ordenamos y agrupamos las opciones por su letra inicial
    public final void recrearFieldDatumSingleList(String texto) {
        // The list is first used as the working area for filtering and sorting, then refilled with
        // the grouped result at the end.
        listFieldDatumOptionsSingleList.clear();

        String ultimaLetra = "";
        // Empty text skips filtering and copies every option.
        if (!texto.equals("")) {
            String textoSinAcentos = Utilities.removeAccents(texto.toLowerCase());
            for (FieldDatum fd : listFieldDatumsOptioms) {
                // This is a substring match on the lower-cased value after
                // Utilities.removeAccents. The typed text is treated the same way. Empty text keeps
                // every option.
                if (Utilities.removeAccents(fd.getValue().toLowerCase()).contains(textoSinAcentos)) {
                    listFieldDatumOptionsSingleList.add(fd);
                }
            }
        } else {
            listFieldDatumOptionsSingleList.addAll(listFieldDatumsOptioms);
        }

        //ordenamos la lista por orden alfabético
        Collator collator = Collator.getInstance(new Locale("es", "ES"));
        Collections.sort(listFieldDatumOptionsSingleList, new Comparator<FieldDatum>() {
            public int compare(FieldDatum v1, FieldDatum v2) {
                return collator.compare(v1.getValue(), v2.getValue());
            }
        });

        //ponemos las letras en la lista
        ArrayList<FieldDatum> listAux = new ArrayList<>();
        ArrayList<FieldDatum> listFieldsDatumAux = new ArrayList<>();
        // Walks the sorted values and inserts a header row whenever the first letter changes.
        // Values not starting with a letter are set aside for a "#" group.
        for (FieldDatum fd : listFieldDatumOptionsSingleList) {
            //solo los valores que empiezan por una letra se agrupan bajo su letra

            if (Character.isLetter(fd.getValue().charAt(0))) {
                // The first letter is doubled and compared, ignoring case, with the last header.
                // For example "bola" creates header "Bb"; "casa" differs, so it creates "Cc";
                // "Coche" gives "CC", which equals "Cc" ignoring case, so it joins that group
                // (assuming removeAccents leaves plain letters unchanged).
                if (!ultimaLetra.equalsIgnoreCase(Utilities.removeAccents(fd.getValue().substring(0, 1) + fd.getValue().substring(0, 1)))) {
                    FieldDatum fieldDatum = new FieldDatum();
                    // Header text is the upper-case letter followed by the lower-case letter,
                    // marked with setCapitalLetter(true) so the adapter can tell headers from
                    // values.
                    ultimaLetra = Utilities.removeAccents(fd.getValue().substring(0, 1).toUpperCase() + fd.getValue().substring(0, 1).toLowerCase());
                    fieldDatum.setValue(ultimaLetra);
                    fieldDatum.setCapitalLetter(true);
                    listAux.add(fieldDatum);
                    // Real values are reset to non-header each time, since the same FieldDatum
                    // objects are regrouped on every search.
                    fd.setCapitalLetter(false);
                    listAux.add(fd);
                } else {
                    //En el caso que sea la misma letra que la última
                    fd.setCapitalLetter(false);
                    listAux.add(fd);
                }
            } else {
                listFieldsDatumAux.add(fd);
            }
        }

        //se ponen al final todos los caracteres especiales
        if(listFieldsDatumAux.size() > 0){
            FieldDatum fieldDatum = new FieldDatum();
            fieldDatum.setValue("#");
            fieldDatum.setCapitalLetter(true);
            listAux.add(fieldDatum);
            listAux.addAll(listFieldsDatumAux);
        }

        // The add-brand row is appended last, even when the search matches nothing.
        if (posibilityToAddNewBrand) {
            //añadimos la opción de añadir una nueva marca
            FieldDatum fieldDatum = new FieldDatum();
            fieldDatum.setValue("A\u00f1adir otra marca");
            fieldDatum.setCapitalLetter(false);
            fieldDatum.setAddBrand(true);
            listAux.add(fieldDatum);
        }

        listFieldDatumOptionsSingleList.clear();
        listFieldDatumOptionsSingleList.addAll(listAux);
    }

    //recibiremos la nueva marca creada en la actividad de añadir marca
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A brand created in AddNewBrandActivity replaces this field's current selection, and the
        // screen then closes at once with the updated list.
        if (requestCode == Constantes.REQUEST_ADD_NEW_BRAND && resultCode == RESULT_OK) {
            FieldDatum fieldDatumAdded = (FieldDatum) data.getSerializableExtra("newFieldDatum");

            listFieldDatumsSelected.remove(Utilities.getSelectedFieldDatum(listFieldDatumsSelected, field));
            fieldDatumAdded.setType(field.getName());
            listFieldDatumsSelected.add(fieldDatumAdded);

            backToActivityWithResult();
        }
    }

    //obtenemos las opciones del campo desde el servidor
    public final void getListFieldDatumOptionsEnWS() {
        // Shows the loading state and hides the content until the call finishes; this also runs on
        // each retry.
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading();
        linearLayoutContainer.setVisibility(View.GONE);

        Call<List<FieldDatum>> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getAllFieldsDatumByIdField(field.getId());

        call.enqueue(new Callback<List<FieldDatum>>() {
            @Override
            public void onResponse(@NonNull Call<List<FieldDatum>> call, @NonNull Response<List<FieldDatum>> response) {
                if (response.isSuccessful()) {
                    withoutConexionView.setVisibility(View.GONE);
                    linearLayoutContainer.setVisibility(View.VISIBLE);

                    // Replaces the option list with the response body; for SIMPLE_LIST the grouped
                    // list is then built from it with empty text, so every option shows.
                    listFieldDatumsOptioms = (ArrayList<FieldDatum>) response.body();

                    //creamos la lista si es SIMPLE_LIST
                    if (field.getFieldType().equals(FieldType.SIMPLE_LIST.toString())) {
                        recrearFieldDatumSingleList("");
                    }

                    mostrarFieldsDatums();
                } else {
                    // An HTTP error keeps the content hidden, shows a retry message and records
                    // the response in Crashlytics.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos. Vuelva a intentarlo m\u00e1s tarde.");
                    linearLayoutContainer.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<FieldDatum>> call, @NonNull Throwable t) {
                // A network failure shows a message asking the user to tap the logo, which
                // triggers the refresh callback set in events().
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos. Compruebe su conexi\u00f3n y pulse sobre el logo de Talrinia.");
                linearLayoutContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    //cerramos la actividad devolviendo los datos seleccionados
    public final void backToActivityWithResult() {
        // Shared exit for back key, toolbar arrow and new-brand result: RESULT_OK with the
        // selection when it exists, otherwise RESULT_CANCELED with an empty intent.
        Intent intent = new Intent();

        if (listFieldDatumsSelected != null) {
            intent.putExtra("listFieldsDatum", listFieldDatumsSelected);
            setResult(RESULT_OK, intent);

        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finishActivityWithBackTypeEntry(typeClose);
    }
}
