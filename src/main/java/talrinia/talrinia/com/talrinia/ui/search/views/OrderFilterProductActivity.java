/*
 * Shows a paged two-column grid of products matching a set of search criteria, with one removable
 * chip per active filter above it. The received ProductSearchTO drives both the chips built by
 * updateFilters and the request built in wsGetProducts. Removing a chip edits those criteria,
 * rebuilds the chips and reloads from page 0. Further pages load as the user nears the end of the
 * grid, gated by the shared loading flag and pageToLoad counter, and only the latest product
 * request's response is applied. onNewIntent swaps in new criteria and restarts the list. Heart
 * taps toggle the favourite on the server.
 */
package talrinia.talrinia.com.talrinia.ui.search.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackProduct;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.category.views.CatalogActivity;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.adapters.ProductAdapter;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearch;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderFilterProductActivity extends BaseActivity {

    public ImageView imageViewToolbarBack;
    public TextView textViewToolbarTitle;
    public ImageView imageViewFilter;

    public FlexboxLayout flexboxLayoutFilters;
    public RecyclerView recyclerViewProducts;

    //Listeners
    public ICallBackProduct iCallBackProduct;

    //Variables Recibidas
    public Class<?> previusActivity;
    /**
     * Toolbar title used only at startup; null shows "Tu Búsqueda". onNewIntent and the CATEGORY
     * chip take the title from the category name instead.
     */
    public String title;
    /**
     * Shared search criteria read by updateFilters, the chip handlers and every request.
     * updateFilters dereferences it directly, so the starting extras are expected to carry it.
     */
    public ProductSearchTO productSearchTO;

    //Variables Utilizadas localmente
    public String orderBy = "Por defecto";
    /**
     * The one list every ProductAdapter created here is built on. It is only cleared and appended
     * in place, so an adapter sees new rows once it is notified.
     */
    public final ArrayList<Product> listProducts = new ArrayList<>();

    /**
     * Index of the next page to request. wsGetProducts sets it to the requested page and a
     * successful response adds one, so after page 0 loads it is 1.
     */
    public Integer pageToLoad = 0;
    /**
     * True while a page request is in flight. It also stays true after a successful page with
     * fewer than PRODUCTS_BY_PAGE items, which stops scroll loading because the last page has
     * arrived.
     */
    public boolean loading = false;
    /**
     * Most recent products request; responses from any earlier request are ignored.
     */
    private Call<List<Product>> callProducts;

    @Override
    public void onBackPressed() {
        // Returning to HomeActivity or CatalogActivity uses the left exit transition; any other
        // origin, or none, gets the default back behaviour.
        if (previusActivity != null && (previusActivity.equals(HomeActivity.class) || previusActivity.equals(CatalogActivity.class))) {
            finishActivityWithBackTypeEntry(TypeEntry.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_filter_product);

        //Inicializar Variables
        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        textViewToolbarTitle = (TextView) findViewById(R.id.textView_ToolbarTitle);

        imageViewFilter = (ImageView) findViewById(R.id.imageView_Filter);

        flexboxLayoutFilters = (FlexboxLayout) findViewById(R.id.flexboxLayout_Filters);

        recyclerViewProducts = (RecyclerView) findViewById(R.id.recyclerView_Products);

        Bundle bundle = getIntent().getExtras();
        //Variables recibidas
        if (bundle != null) {

            // Each extra is read only if its key is present, so a missing key leaves the field
            // null rather than throwing.
            previusActivity = bundle.containsKey("previusActivity") ? (Class<?>) bundle.getSerializable("previusActivity") : null;
            title = bundle.containsKey("title") ? bundle.getString("title") : null;
            productSearchTO = bundle.containsKey("productSearchTO") ? (ProductSearchTO) bundle.getSerializable("productSearchTO") : null;
        }

        Log.d("TALRINIA-LOG", "onCreate: OrderFilter" + (productSearchTO != null ? productSearchTO.toString() : "sin product search"));

        //Eventos
        events();

        //Poner vistas en su estado inicial
        ponerVistasEnEstadoInicial();

        // Runs after ponerVistasEnEstadoInicial, so the grid, its layout manager and the scroll
        // listener exist before the first request touches them.
        wsGetProducts(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the criteria are replaced here. title and previusActivity keep the values from
        // onCreate.
        Bundle bundle = intent.getExtras();
        //Variables recibidas
        if (bundle != null) {
            productSearchTO = bundle.containsKey("productSearchTO") ? (ProductSearchTO) bundle.getSerializable("productSearchTO") : null;
        }

        Log.d("TALRINIA-LOG", "onNewIntent: OrderFilter" + (productSearchTO != null ? productSearchTO.toString() : "sin product search"));

        textViewToolbarTitle.setText((productSearchTO != null) && (productSearchTO.getCategory() != null) && (productSearchTO.getCategory().getName() != null) ? productSearchTO.getCategory().getName() : "Tu Búsqueda");

        // Empties the visible grid at once. wsGetProducts(0) then clears the list again and
        // installs a fresh adapter.
        listProducts.clear();
        if (recyclerViewProducts.getAdapter() != null) {
            recyclerViewProducts.getAdapter().notifyDataSetChanged();
        }

        updateFilters();

        wsGetProducts(0);

    }

    public final void ponerVistasEnEstadoInicial() {
        //Titulo de la Pantalla
        textViewToolbarTitle.setText(title == null ? "Tu Búsqueda" : title);

        updateFilters();

        // This adapter gets the listener built in events(), which onCreate runs before this method
        // so that the listener is not null.
        final ProductAdapter productAdapter = new ProductAdapter(listProducts, iCallBackProduct, true, true, null, getActivity());

        recyclerViewProducts.setAdapter(productAdapter);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // The lookup asks this productAdapter instance. The wsGetProducts(0) call in onCreate
        // installs a different adapter over the same listProducts, and the lookup keeps consulting
        // this first one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Los tipos de vista 1 y 3 ocupan las dos columnas
                switch (productAdapter.getItemViewType(position)) {
                    case 1:
                    case 3:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerViewProducts.setLayoutManager(gridLayoutManager);

        recyclerViewProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = gridLayoutManager.getItemCount();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                if (!loading) {
                    // Loads ahead of the end. For example, with 20 items and the last visible
                    // position 16, a load starts when the constant exceeds 4, since 16 + constant
                    // must be greater than 20. The loading flag keeps repeated scroll events from
                    // sending duplicate requests.
                    if (lastVisibleItem + Constantes.PRODUCTS_BEHIND_LAST_VISIBLE_ELEMENT > totalItemCount) {
                        // pageToLoad already points past the last page loaded, because a
                        // successful response increments it.
                        wsGetProducts(pageToLoad);
                    }
                }
            }
        });

    }

    public void updateFilters() {

        // Chips are rebuilt from scratch on each call, so they always mirror getListFiltersActive
        // exactly.
        flexboxLayoutFilters.removeAllViews();

        // Each map entry holds a filter key and its display text. The key goes into the view tag
        // so the click handler knows which criterion to clear.
        for (Map.Entry<String, String> filter : productSearchTO.getListFiltersActive().entrySet()) {

            String key = filter.getKey();
            String value = filter.getValue();

            View view = getLayoutInflater().inflate(R.layout.view_filter, null);

            TextView textViewName = view.findViewById(R.id.textView_Name);

            view.setTag(key);
            textViewName.setText(value);

            view.setOnClickListener(clickedView -> {

                switch ((String) clickedView.getTag()) {
                    // Clearing the category also resets the field data list to empty, and the
                    // toolbar falls back to "Tu Búsqueda".
                    case "CATEGORY":

                        productSearchTO.setCategory(null);
                        productSearchTO.setListFieldDatum(new ArrayList<>());

                        textViewToolbarTitle.setText((productSearchTO != null) && (productSearchTO.getCategory() != null) && (productSearchTO.getCategory().getName() != null) ? productSearchTO.getCategory().getName() : "Tu Búsqueda");
                        break;
                    case "COLOR":
                    case "MARCA":
                    case "TALLA":

                        // Removes every field datum whose type equals the tag, ignoring case; the
                        // tag "COLOR" removes data typed "color" or "Color".
                        productSearchTO.getListFieldDatum().removeIf(fieldDatum -> ((String) clickedView.getTag()).equalsIgnoreCase(fieldDatum.getType()));

                        break;
                    case "DISTANCE":
                        productSearchTO.setDistanceMax(null);
                        break;
                    case "LIKE_NAME_DESCRIPTION":
                        productSearchTO.setLikeNameOrDescription(null);
                        break;
                    case "ORDER":
                        productSearchTO.setSort(null);
                        break;
                    // A price chip clears both bounds together.
                    case "PRICE":
                        productSearchTO.setPriceMin(null);
                        productSearchTO.setPriceMax(null);
                        break;


                }

                // Runs for any key, even one matching no case above. The chips are rebuilt from
                // the edited criteria and the grid reloads from page 0.
                updateFilters();

                wsGetProducts(0);

            });

            FlexboxLayout.LayoutParams layoutParam = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these margins do not scale with screen density.
            layoutParam.setMargins(8, 8, 8, 8);
            view.setLayoutParams(layoutParam);

            flexboxLayoutFilters.addView(view);
        }

    }

    public final void events() {
        imageViewToolbarBack.setOnClickListener(view -> onBackPressed());

        // Passes the current criteria object to SearchActivity under the REQUEST_CHANGE_FILTERS
        // request code.
        imageViewFilter.setOnClickListener(view -> {

            registerFirebaseEventClick(OrderFilterProductActivity.class.getSimpleName(), "boton filtrar", null, "access_search_product");

            Bundle bundle = new Bundle();
            Log.d("TALRINIA-LOG", "Filtrar: OrderFilter" + (productSearchTO != null ? productSearchTO.toString() : "sin product search"));
            bundle.putSerializable("productSearchTO", productSearchTO);
            cambiarPantalla(SearchActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_CHANGE_FILTERS, bundle, false);
        });

        iCallBackProduct = new ICallBackProduct() {
            @Override
            public void callBackProductClicked(Product product) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("productSearchTO", productSearchTO);
                // ProductActivity receives both the selected product id and the current criteria.
                bundle.putSerializable("idProductSelected", product.getId());
                cambiarPantalla(ProductActivity.class, TypeEntry.NONE, false, 0, bundle, false);
                registerFirebaseEventClick(OrderFilterProductActivity.class.getSimpleName(), "Product", product, null);
            }

            @Override
            public void callBackProductLikeClicked(Product productPreferido, int position) {
                wsSwapLikeFromProductId(productPreferido, position);
            }
        };

    }

    /**
     * Requests pageToLoad again without clearing, appending to the products already shown.
     */
    public void refreshSearchProductPage() {
        wsGetProducts(pageToLoad);
    }

    public void wsGetProducts(int page) {
        ProductSearch productSearch;

        // Page 0 means a fresh search: the list is emptied and a new adapter is installed. The
        // adapter's loading state therefore starts from scratch.
        if (page == 0) {
            //Elimino la lista de productos actuales
            listProducts.clear();

            recyclerViewProducts.setAdapter(new ProductAdapter(listProducts, iCallBackProduct, true, true, null, getActivity()));
        }

        pageToLoad = page;

        if(recyclerViewProducts.getAdapter() != null) {
            ((ProductAdapter) recyclerViewProducts.getAdapter()).showLoading();
        }

        // Set before enqueueing, so scroll events during the request do not start another.
        loading = true;

        //componer producto a enviar
        productSearch = new ProductSearch(productSearchTO);
        Call<List<Product>> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getProducts(productSearch, page, Constantes.PRODUCTS_BY_PAGE);
        // Recording the call lets both callbacks ignore responses from superseded requests.
        callProducts = call;

        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull Response<List<Product>> response) {

                // Drops stale responses. If a chip is removed while page 2 is loading, page 2's
                // result would otherwise append products from the old criteria after the new page
                // 0.
                if (call != callProducts) {
                    return;
                }

                if (response.isSuccessful()) {
                    pageToLoad++;
                    if(recyclerViewProducts.getAdapter() != null) {
                        ((ProductAdapter) recyclerViewProducts.getAdapter()).hideLoadingAndSinConexion();
                    }
                    // When present, the x-total-count header gives the adapter the total number of
                    // matching products.
                    if((recyclerViewProducts.getAdapter() != null) && (response.headers().get("x-total-count") != null)) {
                        String strTotalCount = response.headers().get("x-total-count");
                        ((ProductAdapter) recyclerViewProducts.getAdapter()).setNumTotalProducts(Integer.parseInt(strTotalCount == null ? "0" : strTotalCount));
                    }

                    List<Product> products = (List<Product>) response.body();

                    //Compruebo si la petición me ha devuelto informacion
                    if ((products != null) && (products.size() > 0)) {
                        // Only a full page re-enables loading. A shorter or empty page leaves
                        // loading true and ends paging for this search.
                        if(products.size() == Constantes.PRODUCTS_BY_PAGE) {
                            loading = false;
                        }

                        listProducts.addAll(products);
                    }

                    if(recyclerViewProducts.getAdapter() != null) {
                        recyclerViewProducts.getAdapter().notifyDataSetChanged();
                    }

                }else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                    if(recyclerViewProducts.getAdapter() != null) {
                        ((ProductAdapter) recyclerViewProducts.getAdapter()).showSinConexion("Sin Conexión");
                    }
                    // Clearing loading after an error lets the next scroll retry the same
                    // pageToLoad.
                    loading = false;
                }

            }
            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable t) {
                if (call != callProducts) {
                    return;
                }
                FirebaseCrashlytics.getInstance().recordException(t);
                if(recyclerViewProducts.getAdapter() != null) {
                    ((ProductAdapter) recyclerViewProducts.getAdapter()).showSinConexion("Sin Conexión");
                }
                // Same recovery as an unsuccessful response: the adapter shows "Sin Conexión" and
                // scrolling can retry.
                loading = false;
            }

        });

    }

    /**
     * Toggles the product's favourite state on the server. The row is updated from the returned
     * product, not flipped locally.
     */
    public final void wsSwapLikeFromProductId(final Product productPreferido, int position) {
        Call<Product> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).swapLikeFromProductId(productPreferido.getId());

        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull Response<Product> response) {

                if (response.isSuccessful() && response.body() != null) {

                    Product product = response.body();

                    registerFirebaseEventClick(OrderFilterProductActivity.class.getSimpleName(), "icon heart", product, "swap_like_product");

                    // Looks the product up by equality rather than by position. If a reload has
                    // cleared the list meanwhile, there is nothing to update.
                    int index = listProducts.indexOf(productPreferido);
                    // The product is found by equality rather than by position. The returned
                    // favourite value is copied onto the listed instance, but the row refreshed is
                    // the position the adapter reported.
                    if (index >= 0) {
                        listProducts.get(index).setFavorite(product.getFavorite());

                        if (recyclerViewProducts.getAdapter() != null) {
                            recyclerViewProducts.getAdapter().notifyItemChanged(position);
                        }
                    }

                } else if (response.code() == 401) {
                    // A 401 sends the user to LoginTypeActivity instead of showing an error.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error al marcar/desmarcar el like del producto:" + response.toString()));

                    // The wording uses the favourite state before the toggle: a product that was a
                    // favourite reports failing to unmark it.
                    mostrarMensaje("Talrinia", "No ha sido posible " + (productPreferido.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                mostrarMensaje("Talrinia", "No ha sido posible " + (productPreferido.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");
            }
        });
    }


}
