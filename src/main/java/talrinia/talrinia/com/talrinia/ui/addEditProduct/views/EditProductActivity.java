/*
 * Lets the user edit an existing product and send the changes to the server. onCreate reads a
 * serialized Product from the intent extras and fills six photo slots, the text fields and a list
 * of category and characteristic rows. The category, field-value and photo screens it opens report
 * back through onActivityResult, which updates the shared category, listFieldDatum or photo slot
 * and rebuilds the row list. Pressing the update button validates the form and builds a ProductNew
 * that mixes id-only references to kept images with Base64-encoded new photos. It sends that with
 * Retrofit and finishes with RESULT_OK on success; back navigation finishes with RESULT_CANCELED.
 */
package talrinia.talrinia.com.talrinia.ui.addEditProduct.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackOnClickDoPhotoView;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Field;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Image;
import talrinia.talrinia.com.talrinia.modelo.server.Option;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.model.ProductNew;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.OptionAdapter;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectCategoryFashionActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectFieldDatumActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProductActivity extends BaseActivity {

    /**
     * Product received from the calling screen. Submission reads its id and its original image
     * list to decide which images to send by reference.
     */
    public Product product;

    public EditText editTextTitle;
    public EditText editTextDescription;
    public EditText editTextPriceDay, editTextPriceBail;

    /**
     * Selected category. It is null until one is loaded or picked, and while null only the
     * category row is listed and validation fails.
     */
    public Category category;
    /**
     * Backing list handed to the characteristics adapter at construction. It is cleared and
     * refilled in place, never reassigned, so the adapter keeps seeing the same list.
     */
    public ArrayList<Option> listCaracteristicas = new ArrayList<>();
    /**
     * Selected field values for the category's fields. It is replaced wholesale when loaded from
     * the product or returned by the field-value screen, and filtered in place when the category
     * changes.
     */
    public ArrayList<FieldDatum> listFieldDatum = new ArrayList<>();
    /**
     * Prices kept in sync by the text watchers in events() and sent as is on submit. An empty box
     * maps to 0.
     */
    public Long priceDay = Long.valueOf("0");
    public Long priceBail = Long.valueOf("0");

    public ImageView imageViewToolbarBack;
    public DoPhotoView doPhotoView0, doPhotoView1, doPhotoView2, doPhotoView3, doPhotoView4, doPhotoView5;
    public RecyclerView recyclerViewCharacteristics;
    public Button buttonUpdateProduct;

    public ICallBackOnClickDoPhotoView iCallBackOnClickDoPhotoView;
    public IcallBackItemOptionSelected icallBackItemCaracteristicaClicked;

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_edit_product);

        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        doPhotoView0 = (DoPhotoView) findViewById(R.id.doPhotoView0);
        doPhotoView1 = (DoPhotoView) findViewById(R.id.doPhotoView1);
        doPhotoView2 = (DoPhotoView) findViewById(R.id.doPhotoView2);
        doPhotoView3 = (DoPhotoView) findViewById(R.id.doPhotoView3);
        doPhotoView4 = (DoPhotoView) findViewById(R.id.doPhotoView4);
        doPhotoView5 = (DoPhotoView) findViewById(R.id.doPhotoView5);
        editTextTitle = (EditText) findViewById(R.id.editText_Title);
        recyclerViewCharacteristics = (RecyclerView) findViewById(R.id.recyclerView_Characteristics);
        editTextDescription = (EditText) findViewById(R.id.editText_Description);
        editTextPriceDay = (EditText) findViewById(R.id.editText_PriceDay);
        editTextPriceBail = (EditText) findViewById(R.id.editText_PriceBail);
        buttonUpdateProduct = (Button) findViewById(R.id.button_UpdateProduct);

        // events() must run before the following lines, because it assigns the two callback
        // fields. The photo views and the adapter receive whatever reference those fields hold at
        // that moment, so running it later would pass null.
        events();

        doPhotoView0.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
        doPhotoView1.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
        doPhotoView2.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
        doPhotoView3.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
        doPhotoView4.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
        doPhotoView5.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);

        // obtenemos los valores de la otra pantalla
        Bundle bundle = this.getIntent().getExtras();
        // If there are no extras or no "product" key, product stays null and the form opens empty.
        // Submitting then would reach this.product.getId() with a null product.
        if(bundle != null) {

            // Recibir el producto a editar
            product = bundle.containsKey("product") ? (Product) bundle.getSerializable("product") : null;
            if(product != null) {
                Log.d("TALRINIA-LOG", "Recibimos: " + new Gson().toJson(product.getImages()));

                // Poner fotografías
                for(Image image : product.getImages()) {
                    // Positions outside 0 to 5 match no case and the image is silently dropped.
                    switch (image.getPosition()) {
                        case 0:
                            doPhotoView0.setImage(image);
                            break;
                        case 1:
                            doPhotoView1.setImage(image);
                            break;
                        case 2:
                            doPhotoView2.setImage(image);
                            break;
                        case 3:
                            doPhotoView3.setImage(image);
                            break;
                        case 4:
                            doPhotoView4.setImage(image);
                            break;
                        case 5:
                            doPhotoView5.setImage(image);
                            break;
                    }
                }

                // Selecionar categoria y caracteristicas
                for(Category category : product.getCategories()) {
                    if(!category.isFilterableOnly()) {
                        this.category = category;
                    }
                }
                // Assigning the product's own list means later in-place removals in
                // onActivityResult act on that list.
                this.listFieldDatum = product.getFieldsWithDatas().getFieldsDatums();
                // Called here while the adapter is not yet attached, so it only fills the list.
                // The call at the end of onCreate refreshes the adapter.
                actualizarListaCaracteristicasProducto();

                // Precio y detalles del producto
                editTextTitle.setText(product.getName());
                editTextDescription.setText(product.getDescription());
                // The watchers are already attached, so these setText calls also set priceDay and
                // priceBail. The double is rounded to a whole number because the watchers parse
                // with Long.parseLong; for example 12.6 is shown as "13" and priceDay becomes 13.
                editTextPriceDay.setText(String.valueOf(Math.round(product.getPriceDay().doubleValue())));
                editTextPriceBail.setText(String.valueOf(Math.round(product.getPriceBail().doubleValue())));
            }
        }

        // visual settings
        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        // recyclerview
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        final DividerItemDecoration gestorDecoracion = new DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL);
        gestorDecoracion.setDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(),R.drawable.background_recyclerview_separation));

        recyclerViewCharacteristics.addItemDecoration(gestorDecoracion);
        recyclerViewCharacteristics.setLayoutManager(layoutManager);
        // The adapter gets listCaracteristicas by reference together with the row-click callback
        // built in events().
        recyclerViewCharacteristics.setAdapter(new OptionAdapter(getActivity(), listCaracteristicas, true, false, true, icallBackItemCaracteristicaClicked));

        // Refreshes the now-attached adapter so it shows the rows built from the loaded product.
        actualizarListaCaracteristicasProducto();
    }

    @Override
    public void onBackPressed() {
        // Any back navigation, including the toolbar arrow, reports RESULT_CANCELED.
        backToActivityWithResult(false);
    }

    public final void events() {
        // When one photo slot is tapped, every other slot hides its edit/delete controls, so only
        // the tapped one can show them. For example, tapping slot 2 hides the controls on slots 0,
        // 1, 3, 4 and 5.
        iCallBackOnClickDoPhotoView = (posPhotoClicked) -> {
            if(posPhotoClicked != 0) {
                doPhotoView0.hideEditDeletePhoto();
            }
            if(posPhotoClicked != 1) {
                doPhotoView1.hideEditDeletePhoto();
            }
            if(posPhotoClicked != 2) {
                doPhotoView2.hideEditDeletePhoto();
            }
            if(posPhotoClicked != 3) {
                doPhotoView3.hideEditDeletePhoto();
            }
            if(posPhotoClicked != 4) {
                doPhotoView4.hideEditDeletePhoto();
            }
            if(posPhotoClicked != 5) {
                doPhotoView5.hideEditDeletePhoto();
            }
        };

        imageViewToolbarBack.setOnClickListener((v) -> {
            onBackPressed();
        });

        // Row taps are told apart by the option name. "Categoría" opens the category picker with
        // the current category, and any other row must be a field name of the current category.
        icallBackItemCaracteristicaClicked = (item, position) -> {
            Option option = (Option) item;

            if(option.getName().equals("Categoría")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", category);
                bundle.putBoolean("onlyWhoHaveProducts", false);
                bundle.putSerializable("typeClose", TypeEntry.LEFT);
                // REQUEST_SELECT_CATEGORY_FASHION is handled by the category branch of onActivityResult.
                getActivity().cambiarPantalla(SelectCategoryFashionActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_CATEGORY_FASHION, bundle, false);
            } else {
                Bundle bundle = new Bundle();
                // The Field is found by equality with a Field built from the option's name. The
                // screen also receives the full current selection so it can return an updated
                // listFieldDatum.
                bundle.putSerializable("field", (Serializable) category.getFields().get(category.getFields().indexOf(new Field(option.getName()))));
                bundle.putSerializable("listFieldsDatum", listFieldDatum);
                bundle.putSerializable("typeClose", TypeEntry.LEFT);
                bundle.putSerializable("posibilityToAddNewBrand", Boolean.TRUE);
                // REQUEST_SELECT_FIELDS_DATUM is handled by the field-data branch of onActivityResult.
                getActivity().cambiarPantalla(SelectFieldDatumActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_FIELDS_DATUM, bundle, false);
            }
        };

        editTextPriceDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Reads the box's current text rather than s, and maps an empty box to 0 so
                // priceDay is never null.
                priceDay = editTextPriceDay.length() == 0 ? 0 : Long.parseLong(editTextPriceDay.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editTextPriceBail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                priceBail = editTextPriceBail.length() == 0 ? 0 : Long.parseLong(editTextPriceBail.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Nothing is built or sent unless comprobarCamposObligatorios passes, and that method has
        // already shown the user the reason when it fails.
        buttonUpdateProduct.setOnClickListener(v -> {
            hideKeyboard(buttonUpdateProduct);
            if(comprobarCamposObligatorios()) {
                try {
                    showLoading("Por favor, espere. Actualizando el producto a Talrinia...", 120000);
                    ProductNew product = new ProductNew();

                    product.setId(this.product.getId());
                    product.setName(editTextTitle.getText().toString().trim());
                    product.setDescription(editTextDescription.getText().toString().trim());

                    ArrayList<Long> listCategoryIds = new ArrayList<>();
                    // Only the single selected category is sent as a one-element id list. Other
                    // categories the product had, such as filterable-only ones, are not included.
                    listCategoryIds.add(category.getId());
                    product.setCategoryId(listCategoryIds);

                    product.setFieldData(listFieldDatum);

                    // Imágenes del producto
                    ArrayList<Image> listImages = new ArrayList<>();
                    // Each of the six blocks decides what slot i contributes. If the original
                    // product had an image matching new Image(i) and the view now holds none, only
                    // that image's id is sent. Otherwise, if the view holds an image with a file
                    // path, it is sent with its id cleared so it is uploaded as new. A view image
                    // without a file path adds nothing for that slot.
                    if(this.product.getImages().contains(new Image(0)) && doPhotoView0.getImage() == null) {
                        // Enviamos solo la referencia al id de la imagen existente
                        Image img = new Image(this.product.getImages().get(this.product.getImages().indexOf(new Image(0))).getId());
                        listImages.add(img);
                    } else if(doPhotoView0.getImage() != null && doPhotoView0.getImage().getFilePath() != null) { // se añade la foto
                        doPhotoView0.getImage().setId(null); // se sube la foto sin referencia a su id
                        listImages.add(doPhotoView0.getImage());
                    }
                    if(this.product.getImages().contains(new Image(1)) && doPhotoView1.getImage() == null) {
                        // Enviamos solo la referencia al id de la imagen existente
                        Image img = new Image(this.product.getImages().get(this.product.getImages().indexOf(new Image(1))).getId());
                        listImages.add(img);
                    } else if(doPhotoView1.getImage() != null && doPhotoView1.getImage().getFilePath() != null) { // se añade la foto
                        doPhotoView1.getImage().setId(null); // se sube la foto sin referencia a su id
                        listImages.add(doPhotoView1.getImage());
                    }
                    if(this.product.getImages().contains(new Image(2)) && doPhotoView2.getImage() == null) {
                        // Enviamos solo la referencia al id de la imagen existente
                        Image img = new Image(this.product.getImages().get(this.product.getImages().indexOf(new Image(2))).getId());
                        listImages.add(img);
                    } else if(doPhotoView2.getImage() != null && doPhotoView2.getImage().getFilePath() != null) { // se añade la foto
                        doPhotoView2.getImage().setId(null); // se sube la foto sin referencia a su id
                        listImages.add(doPhotoView2.getImage());
                    }
                    if(this.product.getImages().contains(new Image(3)) && doPhotoView3.getImage() == null) {
                        // Enviamos solo la referencia al id de la imagen existente
                        Image img = new Image(this.product.getImages().get(this.product.getImages().indexOf(new Image(3))).getId());
                        listImages.add(img);
                    } else if(doPhotoView3.getImage() != null && doPhotoView3.getImage().getFilePath() != null) { // se añade la foto
                        doPhotoView3.getImage().setId(null); // se sube la foto sin referencia a su id
                        listImages.add(doPhotoView3.getImage());
                    }
                    if(this.product.getImages().contains(new Image(4)) && doPhotoView4.getImage() == null) {
                        // Enviamos solo la referencia al id de la imagen existente
                        Image img = new Image(this.product.getImages().get(this.product.getImages().indexOf(new Image(4))).getId());
                        listImages.add(img);
                    } else if(doPhotoView4.getImage() != null && doPhotoView4.getImage().getFilePath() != null) { // se añade la foto
                        doPhotoView4.getImage().setId(null); // se sube la foto sin referencia a su id
                        listImages.add(doPhotoView4.getImage());
                    }
                    if(this.product.getImages().contains(new Image(5)) && doPhotoView5.getImage() == null) {
                        // Enviamos solo la referencia al id de la imagen existente
                        Image img = new Image(this.product.getImages().get(this.product.getImages().indexOf(new Image(5))).getId());
                        listImages.add(img);
                    } else if(doPhotoView5.getImage() != null && doPhotoView5.getImage().getFilePath() != null) { // se añade la foto
                        doPhotoView5.getImage().setId(null); // se sube la foto sin referencia a su id
                        listImages.add(doPhotoView5.getImage());
                    }

                    // convertir a Base64 las imágenes que tienen fichero
                    for(Image image : listImages) {
                        if(image.getFilePath() != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            Bitmap bmp = BitmapFactory.decodeFile(image.getFilePath());
                            Bitmap bmp2 = Utilities.rotateIfNecesary(bmp, image.getFilePath());
                            bmp2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            // Base64.DEFAULT inserts line breaks into long output, so they are
                            // stripped to send one continuous string.
                            image.setBase64(Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.DEFAULT).replace("\n", ""));
                        }
                    }
                    product.setImages(listImages);
                    product.setPriceDay(priceDay);
                    product.setPriceBail(priceBail);

                    APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
                    Call<Product> call = apiService.updateProduct(product);
                    // enqueue runs the request asynchronously, so the surrounding catch only
                    // covers errors while building the request. The callbacks hide the loading
                    // view themselves.
                    call.enqueue(new Callback<Product>() {
                        @Override
                        public void onResponse(@NonNull Call<Product> call, @NonNull Response<Product> response) {
                            hideLoading();
                            if (response.isSuccessful()) {
                                registerFirebaseEventClick("EditProductActivity", "boton actualizar producto", response.body(), "update_product");

                                mostrarMensajeToastAUsuario("El producto se ha actualizado con éxito.");
                                // Success finishes this screen with RESULT_OK so the caller can
                                // react to the update.
                                backToActivityWithResult(true);
                            } else {
                                // A 401 status sends the user to the login screen. Other error
                                // statuses show a message and are recorded in Crashlytics with the
                                // response text.
                                if(response.code() == 401) {
                                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                                } else {
                                    mostrarMensaje("Error", "No se ha podido actualizar el producto. Inténtelo de nuevo en unos minutos o pongase en contacto con Talrinia.");
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                            hideLoading();
                            Log.e("TALRINIA-LOG", "Error al actualizar el producto. " + t.getMessage());
                            mostrarMensaje("Error", "No se ha podido actualizar el producto. Compruebe su conexión a internet y vuelva a intentarlo");
                            FirebaseCrashlytics.getInstance().recordException(t);
                        }
                    });

                } catch (Exception e) {
                    hideLoading();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mostrarMensaje("Error", "Se ha producido un error al actualizar el producto. Vuelva a intentarlo más tarde");
                }
            }
        });
    }

    /**
     * Rebuilds the rows from category and listFieldDatum. The category row always comes first,
     * followed by one row per field of the category, showing the chosen value names or
     * "Obligatorio" when none are chosen.
     */
    public final void actualizarListaCaracteristicasProducto() {
        listCaracteristicas.clear();

        if(category == null) {
            listCaracteristicas.add(new Option("Categoría", true, true, "Obligatorio"));
        } else {
            listCaracteristicas.add(new Option("Categoría", true, true, category.getName()));
            for(Field field : category.getFields()) {
                String selectedFieldsDatum = Utilities.getNamesSelectedFieldsDatumByField(listFieldDatum, field);
                if(selectedFieldsDatum == null) {
                    listCaracteristicas.add(new Option(field.getName(), true, true, "Obligatorio"));
                } else {
                    listCaracteristicas.add(new Option(field.getName(), true, true, selectedFieldsDatum));
                }
            }
        }

        // The adapter is null during the first call from onCreate, which is why this check is
        // needed.
        if(recyclerViewCharacteristics.getAdapter() != null) {
            recyclerViewCharacteristics.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one warning. For example,
     * a 3-character title fails before the description is even checked.
     */
    public final boolean comprobarCamposObligatorios() {
        // The title needs at least 4 characters and the description at least 10, both counted on
        // the untrimmed text.
        if(editTextTitle.getText().toString().length() < 4) {
            mostrarMensaje("Advertencía", "Debe introducir un título de al menos 4 caracteres.");
            return false;
        }
        if(editTextDescription.getText().toString().length() < 10) {
            mostrarMensaje("Advertencía", "Debe introducir una descripción de al menos 10 caracteres.");
            return false;
        }
        if (category == null) {
            mostrarMensaje("Advertencía", "Debe seleccionar una categoría.");
            return false;
        }

        // Every field of the category needs at least one selected value in listFieldDatum.
        for (Field field : category.getFields()) {
            if (Utilities.getSelectedFieldsDatumByField(listFieldDatum, field).size() == 0) {
                mostrarMensaje("Advertencía", "Debe seleccionar todas las características.");
                return false;
            }
        }

        // At least one of the six slots must hold an image, whether loaded from the server or
        // newly picked.
        if (doPhotoView0.getImage() == null && doPhotoView1.getImage() == null && doPhotoView2.getImage() == null && doPhotoView3.getImage() == null && doPhotoView4.getImage() == null && doPhotoView5.getImage() == null) {
            mostrarMensaje("Advertencía", "Debe realizar al menos una fotografía.");
            return false;
        }

        // Only the daily price is required. A bail price of 0 is accepted.
        if(priceDay == 0) {
            mostrarMensaje("Advertencía", "Debe introducir el precio del producto.");
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constantes.REQUEST_SELECT_CATEGORY_FASHION) {
            if (resultCode == RESULT_OK) {
                // Borrar los fieldsDatum que no concuerden con la nueva categoria
                Category newCategory = (Category) data.getSerializableExtra("categorySelected");
                category = newCategory;
                ArrayList<FieldDatum> listFieldDatumNoCorresponden = Utilities.getListFieldsDatumsThatNotCorrespondToCategory(listFieldDatum, newCategory);
                // Removes, in place, the selected values that do not belong to the new category,
                // so validation and the rows only consider values valid for it.
                listFieldDatum.removeAll(listFieldDatumNoCorresponden);

                actualizarListaCaracteristicasProducto();
            }
        } else if (requestCode == Constantes.REQUEST_SELECT_FIELDS_DATUM) {
            if (resultCode == RESULT_OK) {
                // Replaces the list with the one returned by the field-value screen, which
                // received the full current selection when it was opened.
                listFieldDatum = (ArrayList<FieldDatum>) data.getSerializableExtra("listFieldsDatum");
                actualizarListaCaracteristicasProducto();
            }
        } else if (requestCode == Constantes.REQUEST_SELECT_FOTOGRAFY) {
            if (resultCode == RESULT_OK) {
                String filePathSelected = data.getStringExtra("filePathSelected");
                // A missing "numPhoto" extra defaults to slot 0. Numbers outside 0 to 5 match no
                // case and the picked file is ignored.
                int numPhoto = data.getIntExtra("numPhoto", 0);
                switch (numPhoto) {
                    case 0:
                        doPhotoView0.setFilePathSelected(filePathSelected);
                        break;
                    case 1:
                        doPhotoView1.setFilePathSelected(filePathSelected);
                        break;
                    case 2:
                        doPhotoView2.setFilePathSelected(filePathSelected);
                        break;
                    case 3:
                        doPhotoView3.setFilePathSelected(filePathSelected);
                        break;
                    case 4:
                        doPhotoView4.setFilePathSelected(filePathSelected);
                        break;
                    case 5:
                        doPhotoView5.setFilePathSelected(filePathSelected);
                        break;
                }
            }
        }
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED with an empty intent, so the caller gets only the code. It
     * then finishes with a left-side exit transition.
     */
    public final void backToActivityWithResult(boolean ok) {
        Intent intent = new Intent();

        if(ok) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finishActivityWithBackTypeEntry(TypeEntry.LEFT);
    }
}
