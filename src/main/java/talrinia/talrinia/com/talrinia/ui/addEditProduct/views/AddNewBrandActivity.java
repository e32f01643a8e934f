/*
 * Lets the user type a name for a new brand of the Field passed in the "field" extra, sends it to
 * the server and hands the created entry back to the caller. The name box enables the add button
 * from three characters up. A click builds a Marca, records a click event through
 * registerFirebaseEventClick and posts it with wsAddNewBrand. A successful response fills
 * newFieldDatum. backToActivityWithResult, reached from that response, the close icon and the back
 * key, turns that state into RESULT_OK with the entry or into RESULT_CANCELED.
 */
package talrinia.talrinia.com.talrinia.ui.addEditProduct.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Field;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Marca;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewBrandActivity extends BaseActivity
{

    //region DESIGN ELEMENTS

    public ImageView imageViewToolbarClose;
    public EditText editTextNameNewBrand;
    public Button buttonAddBrand;

    //endregion DESIGN ELEMENTS

    //region PROPERTIES

    public Field field; // parámetro de entrada
    /**
     * Stays null until createBrand succeeds; backToActivityWithResult treats it as the only sign
     * that a brand was added.
     */
    public FieldDatum newFieldDatum; // parámetro de salida

    /**
     * Handed to finishActivityWithBackTypeEntry on exit. It is NONE when the extras lack
     * "typeClose" and null when there are no extras at all.
     */
    public TypeEntry typeClose;

    //endregion PROPERTIES

    //region ON CREATE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_brand);

        imageViewToolbarClose = findViewById(R.id.imageView_ToolbarClose);
        editTextNameNewBrand = findViewById(R.id.editText_NameNewBrand);
        buttonAddBrand = findViewById(R.id.button_AddBrand);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            // Read with getSerializable, so the caller must put a Serializable Field under
            // "field"; the add button reads its id for the new brand.
            field = b.containsKey("field") ? (Field) b.getSerializable("field") : null;
            typeClose = b.containsKey("typeClose") ? (TypeEntry) b.getSerializable("typeClose") : TypeEntry.NONE;
        }

        events();
    }

    //endregion ON CREATE

    //region EVENTS

    public final void events()
    {
        // Botón cerrar
        imageViewToolbarClose.setOnClickListener(view -> backToActivityWithResult());

        // Edit Text Nombre Nueva marca
        editTextNameNewBrand.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // More than two characters enables the button: "Ana" (3) makes it solid and
                // clickable, "An" (2) gives the transparent colour and blocks clicks.
                if (editTextNameNewBrand.getText().toString().length() > 2)
                {
                    buttonAddBrand.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
                    buttonAddBrand.setClickable(true);
                }
                else
                {
                    buttonAddBrand.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c_transparent_100));
                    buttonAddBrand.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }
        });

        // Botón Añadir marca
        buttonAddBrand.setOnClickListener(view ->
        {
            Marca m = new Marca();
            // The brand is tied to the field's id, and its value is set to a copy of its name.
            m.setFieldId(field.getId());
            m.setName(editTextNameNewBrand.getText().toString());
            m.setValue(m.getName());

            registerFirebaseEventClick("AddNewBrandActivity", "boton a\u00f1adir marca", m, "suggest_brand");
            wsAddNewBrand(m);
        });
        // setOnClickListener makes a view clickable, so this line resets the state for the current
        // text after the listener is attached; without it an empty box would accept clicks.
        buttonAddBrand.setClickable(editTextNameNewBrand.getText().toString().length() > 2);
    }

    //endregion EVENTS

    //region MÉTODOS

    public final void wsAddNewBrand(Marca marca)
    {
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class)
                .createBrand(marca)
                .enqueue(new Callback<Marca>()
                {
                    @Override
                    public void onResponse(@NonNull Call<Marca> call, @NonNull Response<Marca> response)
                    {
                        if (response.isSuccessful())
                        {
                            // Marca is assignable to FieldDatum, so the created brand goes back to
                            // the caller as a FieldDatum under "newFieldDatum".
                            newFieldDatum = response.body();
                            backToActivityWithResult();
                        }
                        else
                        {
                            // On an HTTP error, and in onFailure, the screen stays open with the
                            // typed name and the button still enabled, so the user can press add
                            // again.
                            Log.d("TALRINIA-LOG", "No se ha podido crear la nueva marca." + response.toString());
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Marca> call, @NonNull Throwable t)
                    {
                        Log.d("TALRINIA-LOG", "No se ha podido crear la nueva marca." + t.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                });
    }

    @Override
    public void onBackPressed()
    {
        backToActivityWithResult();
    }

    public final void backToActivityWithResult()
    {
        Intent intent = new Intent();

        // Any exit before a successful create, from the close icon or the back key, returns
        // RESULT_CANCELED with an empty intent.
        if (newFieldDatum != null)
        {
            // Ha añadido una nueva marca
            intent.putExtra("newFieldDatum", newFieldDatum);
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED, intent);
        }

        finishActivityWithBackTypeEntry(typeClose);
    }

    //endregion MÉTODOS
}
