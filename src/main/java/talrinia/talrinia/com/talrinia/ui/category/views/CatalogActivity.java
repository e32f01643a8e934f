/*
 * Shows the subcategories of one parent category, fetched from the server, as a tappable list. The
 * parent id defaults to 2 and can be replaced by the intent extra "category". onCreate binds the
 * views, wires the listeners, configures the RecyclerView and then sends the request. A successful
 * response replaces listSubCategorys and rebuilds listOptionsSubCategorys, which is shown through
 * an OptionAdapter. Tapping a row matches it back to a Category by name and opens the product
 * filter screen for that category. WithoutConexionView serves as both the loading and the error
 * view, and its refresh repeats the same request.
 */
package talrinia.talrinia.com.talrinia.ui.category.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Option;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.OptionAdapter;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.ui.search.views.OrderFilterProductActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SearchActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class CatalogActivity extends BaseActivity {

    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarSearch;
    public RecyclerView recyclerViewSubcategorys;
    public WithoutConexionView withoutConexionView;
    /**
     * Parent category id used for the request when the intent carries no "category" extra. The
     * refresh callback also reads it, so a retry asks for the same parent.
     */
    public int superCategory = 2;
    /**
     * Replaced wholesale by each successful response. The tap callback searches it to turn the
     * tapped Option back into its Category.
     */
    public List<Category> listSubCategorys = new ArrayList<>();
    /**
     * Assigned in events(). It must exist before onResponse builds the adapter, because the
     * adapter receives it.
     */
    public IcallBackItemOptionSelected icallBackItemOptionSelected;
    /**
     * Cleared and refilled on each successful response, one entry per Category in the same order.
     * Only the name carries over, and the remaining arguments are fixed.
     */
    public final ArrayList<Option> listOptionsSubCategorys = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Leaves through the shared finish helper with a left-side transition. The toolbar back
        // icon also calls this method.
        finishActivityWithBackTypeEntry(TypeEntry.LEFT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        // Recogemos los parámetros del intent.
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the activity is started without extras. A missing key
        // keeps the default of 2.
        if (extras != null) {
            if (extras.containsKey("category")) {
                superCategory = extras.getInt("category"); // Obtenemos el int con la categoría padre.
            }
        }

        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarSearch = findViewById(R.id.imageView_ToolbarSearch);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        recyclerViewSubcategorys = findViewById(R.id.recyclerView_Subcategorys);

        // events() runs before the request so that the item callback and the refresh callback are
        // already set when the response arrives and builds the adapter.
        events();

        ponerVistasEnEstadoInicial();

        wsGetSubCategorys(superCategory);
    }

    public void ponerVistasEnEstadoInicial() {

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable
                (MyApplication.getAppContext(), R.drawable.background_recyclerview_separation);
        // Fails right here with a NullPointerException if the divider drawable cannot be resolved,
        // rather than passing null on to setDrawable.
        Objects.requireNonNull(drawable);
        dividerItemDecoration.setDrawable(drawable);
        recyclerViewSubcategorys.addItemDecoration(dividerItemDecoration); // Donde tiene el RecyclerView información añadimos un divider.
        recyclerViewSubcategorys.setLayoutManager(llm);
    }

    public final void events(){

        imageViewToolbarBack.setOnClickListener(view -> onBackPressed());
        imageViewToolbarSearch.setOnClickListener(view -> {
            registerFirebaseEventClick(CatalogActivity.class.getSimpleName(), "toolbar icon search", null, "access_search_product");
            cambiarPantalla(SearchActivity.class, TypeEntry.RIGHT, true, 0, null, false);
        });

        // Options carry only a name, so the tapped item is matched to categories by string
        // equality. Each category whose name equals the option's name logs an event and opens the
        // filter screen. For example, tapping the option "Bikes" finds the Category named "Bikes".
        icallBackItemOptionSelected = (item, position) -> {

            for (Category category : listSubCategorys) {
                if (category.getName().equals(((Option) item).getName())) {
                    registerFirebaseEventClick(CatalogActivity.class.getSimpleName(), Category.class.getSimpleName(), category, "search");

                    // Builds a search with no distance or price limits and an empty field-data
                    // list, so only the category restricts the results.
                    ProductSearchTO productSearchTO = new ProductSearchTO();
                    productSearchTO.setDistanceMax(null);
                    productSearchTO.setPriceMin(null);
                    productSearchTO.setPriceMax(null);
                    productSearchTO.setListFieldDatum(new ArrayList<>());
                    productSearchTO.setCategory(category);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("previusActivity", CatalogActivity.class);
                    bundle.putSerializable("productSearchTO", productSearchTO);
                    bundle.putString("title", category.getName());

                    cambiarPantalla(OrderFilterProductActivity.class, TypeEntry.RIGHT, true, 0, bundle, false);
                }
            }
        };

        // Retry uses the current field value, so it repeats the request with the same parent as
        // onCreate.
        withoutConexionView.setiCallBackRefresh(() -> wsGetSubCategorys(superCategory));
    }

    /**
     * The parameter shadows the field. Both callers pass the field itself.
     */
    public void wsGetSubCategorys(int superCategory){

        // Before each request, the list is hidden and the placeholder view switches to its loading
        // state. The callbacks below then choose between the list and an error message.
        withoutConexionView.setVisibility(View.VISIBLE);
        recyclerViewSubcategorys.setVisibility(View.GONE);
        withoutConexionView.showLoading();
        // enqueue is asynchronous, and Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch the views directly.
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<List<Category>> call = apiInterface.getSubCategories(superCategory);
        call.enqueue(new Callback<List<Category>>() {

            @Override
            public void onResponse(@NonNull Call<List<Category>> call, @NonNull Response<List<Category>> response) {

                if(response.isSuccessful()) {
                    withoutConexionView.setVisibility(View.GONE);
                    recyclerViewSubcategorys.setVisibility(View.VISIBLE);
                    listSubCategorys = response.body();
                    // Clearing first keeps a retry or a second response from appending duplicate
                    // rows to the reused list.
                    listOptionsSubCategorys.clear();
                    for (Category c : listSubCategorys) {
                        listOptionsSubCategorys.add(new Option(c.getName(), false, false, ""));
                    }
                    // A new adapter is built and set on every success, which also replaces
                    // whatever the RecyclerView showed before.
                    OptionAdapter optionAdapter = new OptionAdapter(getActivity(), listOptionsSubCategorys, false, true, false, icallBackItemOptionSelected);
                    recyclerViewSubcategorys.setAdapter(optionAdapter);
                }
                else{
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar el catálogo. Vuelva a intentarlo más tarde.");
                    recyclerViewSubcategorys.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Category>> call, @NonNull Throwable t) {
                recyclerViewSubcategorys.smoothScrollToPosition(0);
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar el catálogo. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                recyclerViewSubcategorys.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
