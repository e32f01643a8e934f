/*
 * Shows one or more products in a swipeable pager, with one ProductFragment per product id.
 * onCreate gets the id list from one of three sources: an id list passed in the extras, a filter
 * search run over the network, or a single id taken from the extras or from the last path segment
 * of a link's data URI. While the list is unknown, the no-connection view shows its loading state
 * and the pager is hidden. iniciarProductSlideAdapter swaps the two views and builds the adapter
 * once listIdsProducts is set. The pager adapter reads listIdsProducts each time it is asked, so
 * the list must be filled before the adapter is created.
 */
package talrinia.talrinia.com.talrinia.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearch;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductActivity extends BaseActivity {

    public WithoutConexionView withoutConexionView;

    public ViewPager viewPager;

    public Long idProductSelected;
    public ProductSearchTO productSearchTO;
    /**
     * Ids the user can swipe between, in pager order; it is null between reading the extras and
     * the end of a filter search.
     */
    public List<Long> listIdsProducts; //este es el array que se revisará entre productos

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        viewPager = findViewById(R.id.viewPager);

        listIdsProducts = new ArrayList<>();

        // The loading state shows first so the screen is not blank while the ids are resolved; the
        // refresh handler set next retries the filter search.
        loadViews();
        loadEvents();

        String idProduct;
        Intent intent = getIntent();
        // No action or no data means an in-app start with extras; otherwise it is a link whose
        // last path segment holds the id. If the extras bundle is null, nothing is loaded and the
        // loading view stays.
        if (null == intent.getAction() || null == intent.getData()) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                productSearchTO = (bundle.containsKey("productSearchTO")) ? (ProductSearchTO) bundle.getSerializable("productSearchTO") : null;
                idProductSelected = (bundle.containsKey("idProductSelected")) ? bundle.getLong("idProductSelected") : null;
                listIdsProducts = (bundle.containsKey("listIdsProducts")) ? (List<Long>) bundle.getSerializable("listIdsProducts") : null;

                // Order of precedence: an explicit id list wins, then a filter search, then the
                // single selected id.
                if (null == listIdsProducts) {
                    //compruebo si me han mandado una búsqueda de productos por filtro
                    //FILTROS DE BÚSQUEDA
                    if (null != productSearchTO) {
                        // Returns here because the pager is set up later, in the search callback.
                        searchProductsByFilterWS();
                        return;
                    } else {
                        //lista con el único producto que quiero cargar en el adapter
                        listIdsProducts = new ArrayList<>();
                        listIdsProducts.add(idProductSelected);
                        iniciarProductSlideAdapter();
                    }
                } else {
                    iniciarProductSlideAdapter();
                }
            }
        } else {
            // A URI with no path segments falls back to "0". A segment that is not a number, e.g.
            // "abc", makes Long.valueOf throw, so control reaches the catch and goes to the home
            // screen.
            idProduct = (intent.getData().getLastPathSegment() != null) ? intent.getData().getLastPathSegment() : "0";
            try {
                if (null != idProduct) {
                    idProductSelected = Long.valueOf(idProduct);
                } else {
                    throw new Exception();
                }
                //lista con el único producto que quiero cargar en el adapter
                listIdsProducts = new ArrayList<>();
                listIdsProducts.add(idProductSelected);
                iniciarProductSlideAdapter();
            } catch (Exception e) {
                // The raw id text is logged before leaving, so a bad link can be traced.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Url Product Link malformed: IdProduct: " + ((idProduct == null) ? "null" : idProduct)));
                cambiarPantalla(HomeActivity.class, TypeEntry.NONE, true, 0, null, false);
            }
        }
    }//Fin onCreate


    /**
     * Builds one page per id on demand; FragmentStatePagerAdapter keeps nearby fragments and saves
     * the state of the others.
     */
    public class ProductSlideAdapter extends FragmentStatePagerAdapter {

        private ProductSlideAdapter(FragmentManager fm) {
            super(fm);
        }

        // SE CREA EL FRAGMENT DEL PRODUCTO DE CADA POSICIÓN
        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Reads the activity's current list, so position 2 shows the product with id
            // listIdsProducts.get(2).
            return ProductFragment.newInstance(listIdsProducts.get(position));
        }

        @Override
        public int getCount() {
            return listIdsProducts.size();
        }

    }


    public final void loadViews() {

        //pongo visible el withoutConexionView que muestra el loading
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading();

        //ocultamos viewPager
        viewPager.setVisibility(View.GONE);

    }


    public final void loadEvents() {

        // Tapping the retry area runs the filter search again with the stored productSearchTO.
        withoutConexionView.setiCallBackRefresh(this::searchProductsByFilterWS);

    }


    /**
     * Runs from onCreate or from the Retrofit callback, which Android delivers on the main thread,
     * so touching views here is allowed.
     */
    public final void iniciarProductSlideAdapter() {

        //pongo la barra de estado en blanco
        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        //OCULTO EL withoutConexionView
        withoutConexionView.setVisibility(View.GONE);
        //Mostramos viewPager
        viewPager.setVisibility(View.VISIBLE);

        // CREO EL ADAPTADOR, ME SIRVE COMO DATASET PARA LAS INSTANCIAS DE FRAGMENT
        ProductSlideAdapter pagerAdapter = new ProductSlideAdapter(getSupportFragmentManager());
        // A new adapter is set on each call, so a repeated search rebuilds every page. indexOf
        // gives -1 when the selected id is not in the list, e.g. after a filter search started
        // without one.
        viewPager.setAdapter(pagerAdapter);
        //aquí selecciono la página del producto seleccionado
        viewPager.setCurrentItem(listIdsProducts.indexOf(idProductSelected));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TALRINIA-LOG", "Entra act");
    }


    //BÚSQUEDA DE PRODUCTOS POR FILTRO
    public void searchProductsByFilterWS() {

        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<List<Product>> call = apiService.getProducts(new ProductSearch(productSearchTO), 0, 10000);
        // enqueue returns at once, and the screen stays on loading until one of the callbacks
        // below fires.
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull Response<List<Product>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> productList = response.body();

                    // Only the ids are kept and handed to the fragments; an empty body list gives
                    // a pager with no pages.
                    listIdsProducts = productList.stream().map(Product::getId).collect(Collectors.toList());

                    iniciarProductSlideAdapter();

                } else {
                    // A non-2xx reply or a null body shows the retry view, and the request filter
                    // is logged as JSON so the failing search can be reproduced.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos del producto. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                    viewPager.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido: " + response.toString() + " -> " + new GsonBuilder().create().toJson(new ProductSearch(productSearchTO))));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable t) {
                // Network or parsing failure gives the same retry view, and the throwable is
                // logged.
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar los datos del producto. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                viewPager.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }


    /**
     * Returns the live field, not a copy; it may be null while a search is pending.
     */
    public List<Long> getListIdsProducts() {
        return listIdsProducts;
    }

}
