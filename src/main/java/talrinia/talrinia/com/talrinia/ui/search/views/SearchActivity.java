/*
 * Lets the user build a product search filter (optional text, category with field values, price
 * range, distance around a picked location, and sort order), then opens the results screen with
 * it. onCreate binds the views, loadExtras fills productSearchTO from the launching intent or the
 * saved state, loadEvents wires the listeners, and ponerVistasEnEstadoInicial sets each section's
 * checkbox and visibility from the filter. Category, field values and location come from picker
 * screens, and onActivityResult writes what they return into productSearchTO and refreshes the
 * matching rows. productSearchTO holds all the state, and the views are rebuilt from it. The map
 * stays null until getMapAsync delivers it, and every lifecycle call is forwarded to the MapView.
 */
package talrinia.talrinia.com.talrinia.ui.search.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.jaygoo.widget.RangeSeekBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Field;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Option;
import talrinia.talrinia.com.talrinia.modelo.server.Sort;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.SelectLocationActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.OptionAdapter;
import talrinia.talrinia.com.talrinia.ui.comun.views.OptionEditableView;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

@SuppressLint("SetTextI18n")
public class SearchActivity extends BaseActivity {

    public LinearLayout linearLayoutRootView;
    public ImageView imageViewToolbarBack;
    /**
     * Filter being edited. The listeners and onActivityResult write into it, and the search button
     * passes it on. onCreate leaves it and its field-datum list non-null before any view is
     * synced.
     */
    public ProductSearchTO productSearchTO;

    public NestedScrollView nestedScrollView;
    public CheckBox checkBoxLikeNameDescription;

    public OptionEditableView optionEditableViewLikeNameDescription;
    public CheckBox checkBoxCharacteristics;

    public RecyclerView recyclerViewCharacteristics;
    public CheckBox checkBoxPrice;

    public TextView textViewPriceMinMax;
    public LinearLayout linearLayoutPrice;
    public RangeSeekBar rangeSeekbarPriceMinMax;
    public CheckBox checkBoxDistance;
    public TextView textViewDistance;

    public TextView textViewAddress;
    public MapView mapView;

    public LinearLayout linearLayoutRangeSeekBarDistance;
    public RangeSeekBar seekbarDistanceMax;
    public CheckBox checkBoxOrderBy;
    public RecyclerView recyclerViewOrderBy;
    public TextView textViewResetFilters;
    public Button buttonSearch;
    public ConstraintLayout constraintLayoutDistance;

    /**
     * Rows of the characteristics list, cleared and rebuilt by every call to
     * updateRecyclerViewCharacteristics.
     */
    public ArrayList<Option> listCharacteristics = new ArrayList<>();
    /**
     * Rows of the sort list, cleared and rebuilt by every call to updateRecyclerViewOrderSelected.
     */
    public ArrayList<Option> listOptionsOrder = new ArrayList<>();

    /**
     * Row handlers assigned in loadEvents and handed to each new OptionAdapter. onCreate runs
     * loadEvents before ponerVistasEnEstadoInicial, so both handlers are set when the first
     * adapters are built.
     */
    public IcallBackItemOptionSelected icallBackItemCaracteristicaClicked;
    public IcallBackItemOptionSelected icallBackItemOrderClicked;
    public Geocoder geocoder;
    /**
     * Stays null until the getMapAsync callback in loadEvents sets it. Until then updateMapCircle
     * does nothing, and ponerVistasEnEstadoInicial keeps the map box hidden.
     */
    public GoogleMap map = null;
    /**
     * updateMapCircle overwrites this with the level that fits the circle. Both location-picker
     * launches pass the current value as the "zoom" extra.
     */
    public float zoom = 10F; //Es el nivel de zoom que tendra el mapa al abrirse

    /**
     * Read from the "typeClose" intent extra, or set to NONE when the extras lack that key. Both
     * the system back key and the toolbar arrow close the screen with it.
     */
    public TypeEntry typeClose;


    @Override
    public void onBackPressed() {
        finishActivityWithBackTypeEntry(typeClose);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        linearLayoutRootView = (LinearLayout) findViewById(R.id.linearLayout_RootView);
        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        checkBoxLikeNameDescription = (CheckBox) findViewById(R.id.checkBox_LikeNameDescription);
        optionEditableViewLikeNameDescription = (OptionEditableView) findViewById(R.id.optionEditableView_LikeNameDescription);
        checkBoxCharacteristics = (CheckBox) findViewById(R.id.checkBox_Characteristics);
        recyclerViewCharacteristics = (RecyclerView) findViewById(R.id.recyclerView_Characteristics);
        checkBoxPrice = (CheckBox) findViewById(R.id.checkBox_Price);
        textViewPriceMinMax = (TextView) findViewById(R.id.textView_PriceMinMax);
        linearLayoutPrice = (LinearLayout) findViewById(R.id.linearLayout_Price);
        rangeSeekbarPriceMinMax = (RangeSeekBar) findViewById(R.id.rangeSeekbar_PriceMinMax);
        checkBoxDistance = (CheckBox) findViewById(R.id.checkBox_Distance);
        textViewDistance = (TextView) findViewById(R.id.textView_Distance);


        constraintLayoutDistance = (ConstraintLayout) findViewById(R.id.constraintLayout_Distance);

        textViewAddress = (TextView) findViewById(R.id.textView_Address);
        mapView = (MapView) findViewById(R.id.mapView);
        linearLayoutRangeSeekBarDistance = (LinearLayout) findViewById(R.id.linearLayout_RangeSeekBarDistance);
        seekbarDistanceMax = (RangeSeekBar) findViewById(R.id.seekbar_DistanceMax);
        checkBoxOrderBy = (CheckBox) findViewById(R.id.checkBox_OrderBy);
        recyclerViewOrderBy = (RecyclerView) findViewById(R.id.recyclerView_OrderBy);
        textViewResetFilters = (TextView) findViewById(R.id.textView_ResetFilters);
        buttonSearch = (Button) findViewById(R.id.button_Search);


        // The extras are loaded first, then the listeners are wired. The click listeners read
        // productSearchTO only when they fire, which is after the null guard below has run.
        loadExtras(savedInstanceState);

        loadEvents();

        // A new filter, or a restored one without a datum list, gets an empty list. Later code
        // calls clear() and removeAll() on that list directly.
        if (productSearchTO == null) {
            this.productSearchTO = new ProductSearchTO();
            this.productSearchTO.setListFieldDatum(new ArrayList<FieldDatum>());
        } else {
            if (this.productSearchTO.getListFieldDatum() == null) {
                this.productSearchTO.setListFieldDatum(new ArrayList<FieldDatum>());
            }
        }
        Log.d("TALRINIA-LOG", "Oncreate: Search" + ((productSearchTO != null) ? productSearchTO.toString() : "sin product search"));

        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);
        this.geocoder = new Geocoder(getActivity());
        // The MapView receives the same bundle here. Its onResume, onPause, onDestroy,
        // onSaveInstanceState and onLowMemory are forwarded from the matching activity callbacks
        // below.
        this.mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(getActivity());

        // Each RecyclerView gets its own vertical LinearLayoutManager and divider, because one
        // layout manager cannot be attached to two RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // requireNonNull throws here if the separator drawable cannot be loaded, instead of
        // handing null to setDrawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation)));
        recyclerViewCharacteristics.addItemDecoration(dividerItemDecoration);
        recyclerViewCharacteristics.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerOrder = new LinearLayoutManager(getActivity());
        layoutManagerOrder.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration2.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation)));
        recyclerViewOrderBy.addItemDecoration(dividerItemDecoration2);
        recyclerViewOrderBy.setLayoutManager(layoutManagerOrder);

        // Runs once the filter is settled, so every section's checkbox and visibility start out
        // matching productSearchTO.
        ponerVistasEnEstadoInicial();

        Utilities.getGeolocation(this, null);
    }

    /**
     * On first launch, reads the filter and typeClose from the intent; a missing filter key gives
     * null, which onCreate replaces with a new filter. When the activity is recreated, only the
     * filter is read, from the key that onSaveInstanceState writes. If the intent carries no
     * extras bundle, neither field is assigned here.
     */
    public final void loadExtras(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("productSearchTO")) {
                    this.productSearchTO = (ProductSearchTO) extras.getSerializable("productSearchTO");
                } else {
                    this.productSearchTO = null;
                }
                if (extras.containsKey("typeClose")) {
                    this.typeClose = (TypeEntry) extras.getSerializable("typeClose");
                } else {
                    this.typeClose = TypeEntry.NONE;
                }
            }
        } else {
            this.productSearchTO = (ProductSearchTO) savedInstanceState.getSerializable("productSearchTO");
        }
    }

    //Para evitar el warning del ontouchviewcall
    @SuppressLint("ClickableViewAccessibility")
    public final void loadEvents() {
        imageViewToolbarBack.setOnClickListener(view -> onBackPressed());
        // Any touch on the scroll area moves focus to the root layout and hides the keyboard.
        // Returning false lets the scroll view still handle the touch and scroll.
        nestedScrollView.setOnTouchListener((view, motionEvent) -> {
            linearLayoutRootView.requestFocus();
            hideKeyboard(nestedScrollView);
            return false;
        });

        // Checking only shows the editor, because the typed text is copied into the filter only
        // when Search is pressed. Unchecking clears both the filter value and the editor text.
        checkBoxLikeNameDescription.setOnClickListener(view -> {
            if (checkBoxLikeNameDescription.isChecked()) {
                optionEditableViewLikeNameDescription.setVisibility(View.VISIBLE);
            } else {
                productSearchTO.setLikeNameOrDescription(null);
                optionEditableViewLikeNameDescription.setVisibility(View.GONE);
                optionEditableViewLikeNameDescription.setText("");
            }
        });


        // Unchecking drops the category and every selected field value. Checking rebuilds the
        // rows, so with no category the only row is "Categoría" showing "Todas las categorías".
        checkBoxCharacteristics.setOnClickListener(view -> {
            if (checkBoxCharacteristics.isChecked()) {
                recyclerViewCharacteristics.setVisibility(View.VISIBLE);
                updateRecyclerViewCharacteristics();
            } else {
                productSearchTO.setCategory(null);
                productSearchTO.getListFieldDatum().clear();
                recyclerViewCharacteristics.setVisibility(View.GONE);
            }
        });


        // The "Categoría" row opens the category picker with REQUEST_SELECT_CATEGORY_FASHION. Any other row opens
        // the datum picker for the field with that name, using REQUEST_SELECT_FIELDS_DATUM.
        this.icallBackItemCaracteristicaClicked = (object, position) -> {
            registerFirebaseEventClick(SearchActivity.class.getSimpleName(), "vista caracteristica", ((Option) object).getName(), null);
            if (((Option) object).getName().equals("Categoría")) {
                Bundle extras = new Bundle();
                extras.putSerializable("category", productSearchTO.getCategory());
                extras.putBoolean("onlyWhoHaveProducts", true);
                extras.putSerializable("typeClose", TypeEntry.LEFT);
                getActivity().cambiarPantalla(SelectCategoryFashionActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_CATEGORY_FASHION, extras, false);
            } else {
                Bundle extras = new Bundle();
                // The Field is found with indexOf on a Field built from the row's name, so the
                // match depends on how Field defines equality. The current datum list goes along
                // so the picker can show existing choices, and the edited list comes back through
                // onActivityResult.
                extras.putSerializable("field", ((Serializable) productSearchTO.getCategory().getFields().get(productSearchTO.getCategory().getFields().indexOf(new Field(((Option) object).getName())))));
                extras.putSerializable("listFieldsDatum", productSearchTO.getListFieldDatum());
                extras.putSerializable("typeClose", TypeEntry.LEFT);
                getActivity().cambiarPantalla(SelectFieldDatumActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_FIELDS_DATUM, extras, false);
            }
        };

        // Checking starts from a fixed range of 20 to 400, so the label reads "20€ - 400€".
        // Unchecking nulls both bounds, which ponerVistasEnEstadoInicial treats as no price
        // filter.
        checkBoxPrice.setOnClickListener(view -> {
            if (checkBoxPrice.isChecked()) {
                productSearchTO.setPriceMin(20);
                productSearchTO.setPriceMax(400);
                textViewPriceMinMax.setVisibility(View.VISIBLE);
                textViewPriceMinMax.setText(productSearchTO.getPriceMin() + "€" + " - " + productSearchTO.getPriceMax() + "€");
                linearLayoutPrice.setVisibility(View.VISIBLE);
                rangeSeekbarPriceMinMax.setValue(productSearchTO.getPriceMin(), productSearchTO.getPriceMax());
            } else {
                productSearchTO.setPriceMin(null);
                productSearchTO.setPriceMax(null);
                textViewPriceMinMax.setVisibility(View.GONE);
                linearLayoutPrice.setVisibility(View.GONE);
            }
        });

        rangeSeekbarPriceMinMax.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only changes flagged as coming from the user are applied. Both thumbs are
                // rounded to whole euros, so 37.6 and 119.4 become 38 and 119, stored and shown as
                // "38€ - 119€".
                if (isFromUser) {
                    textViewPriceMinMax.setText(Math.round(leftValue) + "€" + " - " + Math.round(rightValue) + "€");
                    productSearchTO.setPriceMin((Math.round(leftValue)));
                    productSearchTO.setPriceMax((Math.round(rightValue)));
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Checking distance sets no radius yet. It opens the location picker (REQUEST_SELECT_LOCATION), and
        // onActivityResult fills in the address and the radius.
        checkBoxDistance.setOnClickListener(view -> {
            // The stored location is turned into an android Address that carries only latitude and
            // longitude, with a Spanish locale, for the picker's "address" extra. A null extra
            // means no location has been chosen yet.
            if (checkBoxDistance.isChecked()) {
                Bundle extras = new Bundle();
                if (productSearchTO.getAddress() != null) {
                    Address address = new Address(new Locale("es", "ES"));
                    address.setLatitude(productSearchTO.getAddress().getLatitude());
                    address.setLongitude(productSearchTO.getAddress().getLongitude());
                    extras.putParcelable("address", address);
                } else {
                    extras.putParcelable("address", null);
                }
                extras.putSerializable("typeClose", TypeEntry.LEFT);
                extras.putFloat("zoom", zoom);
                getActivity().cambiarPantalla(SelectLocationActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_LOCATION, extras, false);
            } else {
                // Leaves the stored address in place, so checking again opens the picker at the
                // earlier location.
                removeDistanceFilter();
            }
        });

        seekbarDistanceMax.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The distance is taken from leftValue only; the other code sets this bar with a
                // single value. A drag to 12.4 stores 12, shows "12KM" and redraws the map at a 12
                // km radius.
                if (isFromUser) {
                    productSearchTO.setDistanceMax(Math.round(leftValue));
                    textViewDistance.setText(productSearchTO.getDistanceMax() + "KM");
                    updateMapCircle(productSearchTO.getDistanceMax());
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Once the map exists, a filter that already has both a location and a radius (for
        // example, a restored one) gets its address and circle shown here.
        // ponerVistasEnEstadoInicial cannot draw them while the map is still null.
        mapView.getMapAsync(googleMap -> {
            this.map = googleMap;
            if (productSearchTO.getAddress() != null && productSearchTO.getDistanceMax() != null) {
                constraintLayoutDistance.setVisibility(View.VISIBLE);
                textViewAddress.setText(productSearchTO.getAddress().getFormatDirection());
                updateMapCircle(productSearchTO.getDistanceMax());
            }
            // Tapping the preview map opens the same location picker as the distance checkbox
            // (REQUEST_SELECT_LOCATION).
            this.map.setOnMapClickListener(latLng -> {
                registerFirebaseEventClick(SearchActivity.class.getSimpleName(), "mapa", null, null);
                Bundle extras = new Bundle();
                if (productSearchTO.getAddress() != null) {
                    Address address = new Address(new Locale("es", "ES"));
                    address.setLatitude(productSearchTO.getAddress().getLatitude());
                    address.setLongitude(productSearchTO.getAddress().getLongitude());
                    extras.putParcelable("address", address);
                } else {
                    extras.putParcelable("address", null);
                }
                extras.putSerializable("typeClose", TypeEntry.LEFT);
                extras.putFloat("zoom", zoom);
                getActivity().cambiarPantalla(SelectLocationActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_LOCATION, extras, false);
            });
        });

        // Unchecking clears the sort; checking only rebuilds the rows from whatever sort is
        // already set.
        checkBoxOrderBy.setOnClickListener(view -> {
            if (checkBoxOrderBy.isChecked()) {
                recyclerViewOrderBy.setVisibility(View.VISIBLE);
                updateRecyclerViewOrderSelected();
            } else {
                productSearchTO.setSort(null);
                recyclerViewOrderBy.setVisibility(View.GONE);
            }
        });

        // Each row maps to a new Sort with a single field set; for example, "Mayor precio" gives
        // priceDay "DESC". "Por distancia" is accepted only while the distance checkbox is
        // checked; otherwise a toast is shown and the sort becomes null. Any other name, such as
        // "Por defecto", also gives null. The rows are rebuilt afterwards so the marked row
        // follows the new sort.
        this.icallBackItemOrderClicked = (object, position) -> {
            Sort sort = new Sort();
            switch (((Option) object).getName()) {
                case "Menor precio":
                    sort.setPriceDay("ASC");
                    break;
                case "Mayor precio":
                    sort.setPriceDay("DESC");
                    break;
                case "Más recientes":
                    sort.setCreatedDate("DESC");
                    break;
                case "Por distancia":
                    if (checkBoxDistance.isChecked()) {
                        sort.setDistance("ASC");
                    } else {
                        mostrarMensajeToastAUsuario("Debe seleccionar una localización para poder ordenar por distancia");
                        sort = null;
                    }
                    break;
                default:
                    sort = null;
                    break;
            }
            productSearchTO.setSort(sort);
            updateRecyclerViewOrderSelected();
        };

        // Replaces the filter with an empty one that has an empty datum list, then resyncs every
        // section. The scroll is posted so it runs after the visibility changes have been laid
        // out. typeClose is left as it was.
        textViewResetFilters.setOnClickListener(view -> {
            registerFirebaseEventClick(SearchActivity.class.getSimpleName(), "boton reiniciar filtros", null, null);
            this.productSearchTO = new ProductSearchTO();
            this.productSearchTO.setListFieldDatum(new ArrayList<FieldDatum>());
            ponerVistasEnEstadoInicial();
            nestedScrollView.post(() -> nestedScrollView.smoothScrollTo(0, 0));
        });

        // The text is copied only when it is non-empty. If no location was chosen, the filter
        // falls back to Constantes.address when that is set. The whole filter then goes to
        // OrderFilterProductActivity under the same "productSearchTO" key that loadExtras reads.
        buttonSearch.setOnClickListener(view -> {
            if (optionEditableViewLikeNameDescription.getTextValue() != null && !optionEditableViewLikeNameDescription.getTextValue().equals("")) {
                productSearchTO.setLikeNameOrDescription(optionEditableViewLikeNameDescription.getTextValue());
            }
            if (productSearchTO.getAddress() == null && Constantes.address != null) {
                productSearchTO.setAddress(Constantes.address);
            }
            Log.d("TALRINIA-LOG", "Buscar: Search" + ((productSearchTO != null) ? productSearchTO.toString() : "sin product search"));
            registerFirebaseEventClick(SearchActivity.class.getSimpleName(), "boton buscar", productSearchTO, "search");
            Bundle extras = new Bundle();
            extras.putSerializable("productSearchTO", productSearchTO);
            cambiarPantalla(OrderFilterProductActivity.class, TypeEntry.NONE, true, 0, extras, false);
        });

    }

    /**
     * Each section is checked and shown only when its filter values are set. Price needs both
     * bounds, distance is keyed on distanceMax alone, and the sort section needs a non-null Sort.
     * Called from onCreate and after a reset.
     */
    public final void ponerVistasEnEstadoInicial() {
        if (productSearchTO.getLikeNameOrDescription() != null) {
            checkBoxLikeNameDescription.setChecked(true);
            optionEditableViewLikeNameDescription.setVisibility(View.VISIBLE);
            optionEditableViewLikeNameDescription.setText(productSearchTO.getLikeNameOrDescription());
        } else {
            checkBoxLikeNameDescription.setChecked(false);
            optionEditableViewLikeNameDescription.setVisibility(View.GONE);
            optionEditableViewLikeNameDescription.setText("");
        }
        if (productSearchTO.getCategory() != null) {
            checkBoxCharacteristics.setChecked(true);
            recyclerViewCharacteristics.setVisibility(View.VISIBLE);
            updateRecyclerViewCharacteristics();
        } else {
            checkBoxCharacteristics.setChecked(false);
            recyclerViewCharacteristics.setVisibility(View.GONE);
        }
        if (productSearchTO.getPriceMin() != null && productSearchTO.getPriceMax() != null) {
            checkBoxPrice.setChecked(true);
            textViewPriceMinMax.setVisibility(View.VISIBLE);
            textViewPriceMinMax.setText(productSearchTO.getPriceMin() + "€" + " - " + productSearchTO.getPriceMax() + "€");
            linearLayoutPrice.setVisibility(View.VISIBLE);
            rangeSeekbarPriceMinMax.setValue(productSearchTO.getPriceMin(), productSearchTO.getPriceMax());
        } else {
            checkBoxPrice.setChecked(false);
            textViewPriceMinMax.setVisibility(View.GONE);
            linearLayoutPrice.setVisibility(View.GONE);
        }
        if (productSearchTO.getDistanceMax() != null) {
            checkBoxDistance.setChecked(true);
            textViewDistance.setVisibility(View.VISIBLE);
            textViewDistance.setText(productSearchTO.getDistanceMax() + "KM");
            // This branch reads getAddress(), so it relies on an address being present whenever
            // distanceMax is set. onActivityResult keeps that order by storing the address before
            // any radius. Without a map, the box stays hidden until the getMapAsync callback shows
            // it.
            if (this.map != null) {
                constraintLayoutDistance.setVisibility(View.VISIBLE);
                textViewAddress.setText(productSearchTO.getAddress().getFormatDirection());
                updateMapCircle(productSearchTO.getDistanceMax());
            } else {
                constraintLayoutDistance.setVisibility(View.GONE);
            }
            linearLayoutRangeSeekBarDistance.setVisibility(View.VISIBLE);
            seekbarDistanceMax.setValue(productSearchTO.getDistanceMax());
        } else {
            checkBoxDistance.setChecked(false);
            textViewDistance.setVisibility(View.GONE);
            constraintLayoutDistance.setVisibility(View.GONE);
            linearLayoutRangeSeekBarDistance.setVisibility(View.GONE);

        }

        if (productSearchTO.getSort() != null) {
            checkBoxOrderBy.setChecked(true);
            recyclerViewOrderBy.setVisibility(View.VISIBLE);
            updateRecyclerViewOrderSelected();
        } else {
            checkBoxOrderBy.setChecked(false);
            recyclerViewOrderBy.setVisibility(View.GONE);
        }
    }

    /**
     * Clears earlier shapes, then builds a circle around the filter's address with the radius in
     * metres; 30 km gives 30000. The circle is made invisible and serves only for
     * Utilities.getZoomLevel, which sets the zoom used to centre the camera. Gestures are then
     * switched off on the preview. Needs a non-null address whenever the map exists.
     */
    public void updateMapCircle(int radiusInKm) {
        if (this.map != null) {
            constraintLayoutDistance.setVisibility(View.VISIBLE);
            //borramos para no tener otros circulos de antes
            this.map.clear();
            CircleOptions circleOptions = new CircleOptions()
                    //el radio del circulo va en metros, por eso el *1000
                    .center(new LatLng(productSearchTO.getAddress().getLatitude(), productSearchTO.getAddress().getLongitude()))
                    .radius(radiusInKm * 1000)
                    .fillColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c_transparent_100))
                    .strokeColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            Circle circle = this.map.addCircle(circleOptions);
            circle.setVisible(false);
            zoom = Utilities.getZoomLevel(circle);
            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(new LatLng(productSearchTO.getAddress().getLatitude(),
                            productSearchTO.getAddress().getLongitude()), zoom);
            this.map.moveCamera(center);
            //bloquemaos el mapa
            this.map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateRecyclerViewCharacteristics() {
        listCharacteristics.clear();
        if (productSearchTO.getCategory() == null) {
            listCharacteristics.add(new Option("Categoría", false, true, "Todas las categorías"));
        } else {
            if (productSearchTO.getCategory() != null && productSearchTO.getCategory().getFields().size() == 0) {
                listCharacteristics.add(new Option("Categoría", false, true, productSearchTO.getCategory().getName()));
            } else {
                listCharacteristics.add(new Option("Categoría", false, true, productSearchTO.getCategory().getName()));
                for (Field field : productSearchTO.getCategory().getFields()) {
                    String namesSelectedField = Utilities.getNamesSelectedFieldsDatumByField(productSearchTO.getListFieldDatum(), field);
                    if (namesSelectedField == null) {
                        listCharacteristics.add(new Option(field.getName(), false, true, field.getNameAllSelected()));
                    } else {
                        listCharacteristics.add(new Option(field.getName(), false, true, namesSelectedField));
                    }
                }
            }
        }
        OptionAdapter optionAdapter = new OptionAdapter(getActivity(), listCharacteristics, true, false, true,
                this.icallBackItemCaracteristicaClicked);
        recyclerViewCharacteristics.setAdapter(optionAdapter);
        Objects.requireNonNull(recyclerViewCharacteristics.getAdapter()).notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateRecyclerViewOrderSelected() {
        listOptionsOrder.clear();
        listOptionsOrder.add(new Option("Por defecto", false, (productSearchTO.getSort() == null ||
                (productSearchTO.getSort().getCreatedDate() == null && productSearchTO.getSort().getDistance() == null
                        && productSearchTO.getSort().getPriceDay() == null)), ""));
        listOptionsOrder.add(new Option("Por distancia", false, (productSearchTO.getSort() != null &&
                productSearchTO.getSort().getDistance() != null && productSearchTO.getSort().getDistance().equals("ASC")), ""));
        listOptionsOrder.add(new Option("Más recientes", false, (productSearchTO.getSort() != null && productSearchTO.getSort().getCreatedDate() != null &&
                productSearchTO.getSort().getCreatedDate().equals("DESC")), ""));
        listOptionsOrder.add(new Option("Menor precio", false, (productSearchTO.getSort() != null && productSearchTO.getSort().getPriceDay() != null &&
                productSearchTO.getSort().getPriceDay().equals("ASC")), ""));
        listOptionsOrder.add(new Option("Mayor precio", false, (productSearchTO.getSort() != null && productSearchTO.getSort().getPriceDay() != null &&
                productSearchTO.getSort().getPriceDay().equals("DESC")), ""));
        OptionAdapter orderOptionAdapter = new OptionAdapter(getActivity(), listOptionsOrder, false, true, false,
                this.icallBackItemOrderClicked);
        recyclerViewOrderBy.setAdapter(orderOptionAdapter);
    }

    /**
     * Drops the distance filter and hides its views. A distance sort goes too, because sorting by
     * distance needs a location.
     */
    private void removeDistanceFilter() {
        // Only the radius is cleared; the address is kept. The sort is cleared and its rows are
        // rebuilt only when it was a distance sort.
        productSearchTO.setDistanceMax(null);
        textViewDistance.setVisibility(View.GONE);
        constraintLayoutDistance.setVisibility(View.GONE);
        linearLayoutRangeSeekBarDistance.setVisibility(View.GONE);
        if (productSearchTO.getSort() != null && productSearchTO.getSort().getDistance() != null) {
            productSearchTO.setSort(null);
            updateRecyclerViewOrderSelected();
        }
    }

    /**
     * Request codes match the cambiarPantalla calls: REQUEST_SELECT_LOCATION is the location picker,
     * REQUEST_SELECT_CATEGORY_FASHION the category picker and REQUEST_SELECT_FIELDS_DATUM the field
     * datum picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TALRINIA-LOG", "Search Activity- OnActivityResult");
        // On success, the picked android Address is wrapped in the server Address type. The radius
        // defaults to 30 km only when none is set, so choosing a new spot keeps an earlier radius.
        // Any other result, including backing out after a map tap, unchecks the box and removes
        // the distance filter.
        if (requestCode == Constantes.REQUEST_SELECT_LOCATION) {
            if (resultCode == RESULT_OK) {
                productSearchTO.setAddress(new talrinia.talrinia.com.talrinia.modelo.server.Address((Address) data.getParcelableExtra("addressSelected")));
                constraintLayoutDistance.setVisibility(View.VISIBLE);
                textViewAddress.setText(productSearchTO.getAddress().getFormatDirection());
                if (productSearchTO.getDistanceMax() == null) {
                    productSearchTO.setDistanceMax(30);
                }
                textViewDistance.setVisibility(View.VISIBLE);
                textViewDistance.setText(productSearchTO.getDistanceMax() + "KM");
                linearLayoutRangeSeekBarDistance.setVisibility(View.VISIBLE);
                seekbarDistanceMax.setValue(productSearchTO.getDistanceMax());
                updateMapCircle(productSearchTO.getDistanceMax());
            } else {
                checkBoxDistance.setChecked(false);
                removeDistanceFilter();
            }
        } else if (requestCode == Constantes.REQUEST_SELECT_CATEGORY_FASHION) {
            // The new category replaces the old one, and selected field values that do not belong
            // to it are removed, so the rows list only that category's fields. A non-OK result
            // changes nothing.
            if (resultCode == RESULT_OK) {
                //asignamos la nueva categoria seleccionada y eliminamos los field datum seleccionados que ya no le corresponden
                productSearchTO.setCategory((Category) data.getSerializableExtra("categorySelected"));
                ArrayList<FieldDatum> deleteFieldDatumSelecteds = Utilities.getListFieldsDatumsThatNotCorrespondToCategory(productSearchTO.getListFieldDatum(), productSearchTO.getCategory());
                productSearchTO.getListFieldDatum().removeAll(deleteFieldDatumSelecteds);

                updateRecyclerViewCharacteristics();
            }
        } else if (requestCode == Constantes.REQUEST_SELECT_FIELDS_DATUM && resultCode == RESULT_OK) {
            // The picker's returned list replaces the whole datum list rather than being merged
            // into it.
            productSearchTO.setListFieldDatum((ArrayList<FieldDatum>) data.getSerializableExtra("listFieldsDatum"));
            updateRecyclerViewCharacteristics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mapView.onSaveInstanceState(outState);
        // Saved under the same key that loadExtras reads back when the activity is recreated.
        outState.putSerializable("productSearchTO", productSearchTO);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

}
