/*
 * Builds the home screen, which shows a banner pager, one horizontal section per home category and
 * an endless two‑column grid of further products. Startup runs a server version check first; the
 * check can block the app, offer an update, or go straight to loading the home data, and the home
 * data then seeds the first product page. The shared productSearchTO carries the user's
 * coordinates and the ids already shown in the sections, so the paged grid does not repeat them.
 * pageToLoad and loading together control pagination from the scroll listener, and the like
 * callbacks update every copy of a product across the sections and the grid.
 */
package talrinia.talrinia.com.talrinia.ui.home.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackProduct;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackLocation;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.ApplicationVersion;
import talrinia.talrinia.com.talrinia.modelo.server.ApplicationVersionCheck;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.RequestBodyHome;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.NotificationTokenService;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.comun.DrawerActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.ImagePagerAdapter;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.model.Home;
import talrinia.talrinia.com.talrinia.ui.home.model.HomeCategory;
import talrinia.talrinia.com.talrinia.ui.home.model.HomeImagePreview;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.adapters.ProductAdapter;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearch;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.ui.search.views.OrderFilterProductActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SearchActivity;
import talrinia.talrinia.com.talrinia.util.CustomGridLayoutManager;
import talrinia.talrinia.com.talrinia.util.CustomRecyclerView;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inherits the drawer, screen changes, dialogs and event logging from DrawerActivity, and adds the
 * home content and its network calls on top.
 */
public class HomeActivity extends DrawerActivity {

    public ImageView imageViewToolbarMenu;
    public ImageView imageViewToolbarSearch;
    public ViewPager viewPagerImage;
    public CircleIndicator circleIndicatorImage;
    public WithoutConexionView withoutConexionView;
    public NestedScrollView nestedScrollViewContainer;
    public LinearLayout linearLayoutSections;
    public TextView textViewGoToFilters;
    //All Products
    public CustomRecyclerView customRecyclerViewAllProducts;
    /**
     * Built in loadEvents and shared with every section view and the grid adapter, so clicks and
     * likes from anywhere on the screen come back through the same code.
     */
    public ICallBackProduct iCallBackProduct;
    /**
     * Only fills in coordinates while no product has loaded yet, so every page of one listing is
     * requested with the same location.
     */
    public IcallBackLocation icallBackLocation;
    /**
     * Backing list of the grid adapter; the adapter reads this same instance, so it is cleared and
     * appended to in place and never replaced.
     */
    public final ArrayList<Product> listProducts = new ArrayList<>();
    /**
     * Search sent with every product page: the user's location plus the ids of the products
     * already shown in the home sections.
     */
    public final ProductSearchTO productSearchTO = new ProductSearchTO();
    /**
     * Next page to request; it is set when a request starts and incremented only when a response
     * succeeds, so a failed page is requested again on the next scroll.
     */
    public Integer pageToLoad = 0;
    /**
     * Starts as true so scrolling cannot trigger a page request before the first page has been
     * requested and answered.
     */
    public boolean loading = true;

    /**
     * Server response for the sections and banners; it stays null until wsGetDataHome succeeds.
     */
    public Home home;

    /**
     * Does not call super, so pressing back never closes the screen directly; closing happens only
     * from the dialog's positive button.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Skips the dialog when the activity is already closing, because a dialog cannot be shown
        // on a finishing window.
        if (!isFinishing()) {
            showMessage("Talrinia", "¿Estás seguro de que quieres salir de la aplicación?", "SI", "NO", true, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                @Override
                public void onClickPositiveButton() {
                    // Closes only this activity; the negative button does nothing and leaves the
                    // user on the home screen.
                    finish();
                }

                @Override
                public void onClickNegativeButton() {
                }
            });
        }
    }

    /**
     * Order matters: the views must be bound before loadEvents attaches listeners, and loadEvents
     * must build icallBackLocation before it is passed to the geolocation request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Sets up the drawer inherited from DrawerActivity before this screen binds its own views.
        inicializarDrawerActivity();
        imageViewToolbarMenu = findViewById(R.id.imageView_ToolbarMenu);
        imageViewToolbarSearch = findViewById(R.id.imageView_ToolbarSearch);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        nestedScrollViewContainer = findViewById(R.id.nestedScrollView_Container);
        linearLayoutSections = findViewById(R.id.linearLayout_Sections);
        textViewGoToFilters = findViewById(R.id.textView_GoToFilters);
        customRecyclerViewAllProducts = findViewById(R.id.customRecyclerView_AllProducts);
        viewPagerImage = findViewById(R.id.viewPager_Image);
        circleIndicatorImage = findViewById(R.id.circleIndicator_Image);
        //Register the service for user notification token changes
        startService(new Intent(getActivity(), NotificationTokenService.class));
        //Load all views
        loadViews();
        //Load events
        loadEvents();

        // A location update is requested only when permission is already granted; otherwise the
        // search goes out without fresh coordinates.
        if (Utilities.permisoUbicacion(getActivity())) {
            Utilities.getGeolocation(getActivity(), icallBackLocation);
        }

        // Copies the cached location into the shared search before any network call, so the first
        // product page already carries coordinates even if the fresh fix arrives later.
        if (Utilities.getLastKnownUserLocation() != null) {
            productSearchTO.setLatitude(Utilities.getLastKnownUserLocation().getLatitude());
            productSearchTO.setLongitude(Utilities.getLastKnownUserLocation().getLongitude());
        }

        //Check the application version, then load the home data and the products
        wsCheckApplicationVersionAndGetDataHomeAndProducts();
        //Verify if necesary request permissions of phone and others
        checkPermissionsNecesaryForApp();
    }

    /**
     * Runs each time the screen comes back to the foreground, not just on creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Verify if the user has to update his extra data
        checkHaveToUpdateUserExtras();
    }

    /**
     * Initial state: the placeholder view covers the screen and the content stays hidden until the
     * home data arrives.
     */
    public final void loadViews() {
        withoutConexionView.setVisibility(View.VISIBLE);
        nestedScrollViewContainer.setVisibility(View.GONE);
    }

    /**
     * Wires every listener and builds both callbacks; it must run before anything uses
     * iCallBackProduct or icallBackLocation.
     */
    public final void loadEvents() {
        // Opens or closes the drawer inherited from DrawerActivity.
        imageViewToolbarMenu.setOnClickListener(v -> openCloseDrawer());

        imageViewToolbarSearch.setOnClickListener(v -> {
            //register event click icon search
            registerFirebaseEventClick("HomeActivity", "toolbar icon search", null, "access_search_product");
            //nextScreen
            cambiarPantalla(SearchActivity.class, TypeEntry.RIGHT, false, 0, null, false);
        });

        // Retrying from the placeholder runs the whole startup chain again, version check
        // included, not just the home request.
        withoutConexionView.setiCallBackRefresh(() -> wsCheckApplicationVersionAndGetDataHomeAndProducts());

        // One callback for opening products and toggling likes, used by the sections and by the
        // grid.
        iCallBackProduct = new ICallBackProduct() {
            @Override
            public void callBackProductClicked(Product product) {
                // Local search that hides the field of the same name; a click in a section gets a
                // search limited to that section's category.
                ProductSearchTO productSearchTO = new ProductSearchTO();
                HomeCategory homeCategory = null;

                // Finds the section that holds the product; if several sections hold it, the last
                // one in layout order wins.
                for (int j = 0; j < linearLayoutSections.getChildCount(); j++) {
                    View v = linearLayoutSections.getChildAt(j);
                    if (v instanceof SectionCategoryHomeView) {
                        SectionCategoryHomeView sectionCategoryHomeView = (SectionCategoryHomeView) v;
                        if (sectionCategoryHomeView.getCategoryHome().getProducts().contains(product)) {
                            homeCategory = sectionCategoryHomeView.getCategoryHome();
                        }
                    }
                }

                // A product found in a section opens a product screen scoped to that category,
                // with location added when a cached fix exists.
                if (homeCategory != null) {
                    Category category = new Category();
                    category.setId(homeCategory.getCategoryId());
                    category.setName(homeCategory.getCategoryName());
                    productSearchTO.setCategory(category);

                    if (Utilities.getLastKnownUserLocation() != null) {
                        productSearchTO.setLatitude(Utilities.getLastKnownUserLocation().getLatitude());
                        productSearchTO.setLongitude(Utilities.getLastKnownUserLocation().getLongitude());
                    }

                    // For every category except 18, the search excludes the ids of the products in
                    // section 18; a click inside section 18 itself gets no exclusion list.
                    if (homeCategory.getCategoryId() != 18) {
                        //exclude the products of category 18 so they don't appear repeated
                        productSearchTO.setListExcludeIds(home.getCategoryHomeList().stream()
                                .filter(f -> f.getCategoryId() == 18).flatMap(f -> f.getProducts().stream()).map(Product::getId).collect(Collectors.toCollection(ArrayList::new)));
                    }
                } else {
                    // A product from the grid reuses the activity's shared search, so the product
                    // screen pages with the same location and the same excluded ids as the grid.
                    productSearchTO = HomeActivity.this.productSearchTO;
                }
                //register firebase Event for click
                registerFirebaseEventClick("HomeActivity", "Product", product, null);

                // The product screen receives both the search and the selected id, so it can page
                // through neighbouring results starting from this product.
                Bundle bundle = new Bundle();
                bundle.putSerializable("productSearchTO", productSearchTO);
                bundle.putSerializable("idProductSelected", product.getId());
                cambiarPantalla(ProductActivity.class, TypeEntry.NONE, false, 0, bundle, false);
            }

            @Override
            public void callBackProductLikeClicked(Product product, int positionInRecycler) {
                wsSwapLikeFromProductId(product, positionInRecycler);
            }
        };

        // Location results only update the search while listProducts is still empty; once the
        // first page is shown, later fixes are ignored so the pages stay consistent.
        icallBackLocation =
                location -> {
                    if (listProducts.isEmpty() && location != null) {
                        productSearchTO.setLatitude(location.getLatitude());
                        productSearchTO.setLongitude(location.getLongitude());
                    }
                };

        textViewGoToFilters.setOnClickListener(v -> {
            //register event click icon "filters"
            registerFirebaseEventClick("HomeActivity", "texto filtrar", null, "access_search_product");

            cambiarPantalla(SearchActivity.class, TypeEntry.RIGHT, false, 0, null, false);
        });

        // The grid sits inside the nested scroll view, so this listener decides which of the two
        // consumes the scroll and when to fetch the next page.
        customRecyclerViewAllProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Both the count and the cast assume the layout manager that wsGetProducts
                // installs; requireNonNull turns a missing manager into an immediate exception.
                int totalItemCount = Objects.requireNonNull(recyclerView.getLayoutManager()).getItemCount();
                int lastVisibleItemPosition = ((GridLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findLastVisibleItemPosition();

                // While the last visible item is below position 14, the scroll delta is passed to
                // the outer container, so the sections above keep scrolling away before the grid
                // scrolls on its own.
                if (lastVisibleItemPosition < 14) {
                    //Make nestedScroll scroll firts sections load recyclerView after
                    nestedScrollViewContainer.scrollTo(nestedScrollViewContainer.getScrollX(), nestedScrollViewContainer.getScrollY() + dy);
                } else {
                    // Past that point the grid handles its scroll normally.
                    super.onScrolled(recyclerView, dx, dy);
                }

                // Requests the next page when the last visible item is within
                // PRODUCTS_BEHIND_LAST_VISIBLE_ELEMENT of the end; the loading flag stops repeated
                // scroll events from firing duplicate requests.
                if (!loading && lastVisibleItemPosition + Constantes.PRODUCTS_BEHIND_LAST_VISIBLE_ELEMENT > totalItemCount) {
                    wsGetProducts(pageToLoad);
                }
            }
        });
    }

    /**
     * Called only after home has been set from a successful response; it swaps the placeholder for
     * the content and builds the banners and sections.
     */
    public final void mostrarDatosEnPantalla() {
        withoutConexionView.setVisibility(View.GONE);
        nestedScrollViewContainer.setVisibility(View.VISIBLE);

        //Configure view pager of home images horizontally
        if (home.getImagePreviewHome().size() > 0) {
            // Collects the banner image URLs in server order for the pager.
            ArrayList<String> listUrlImages = new ArrayList<>();
            for (HomeImagePreview imagePreviewHome : home.getImagePreviewHome()) {
                listUrlImages.add(imagePreviewHome.getImageUrl());
            }
            // Banners fit to the start of the frame; the fixed grey color is passed to the pager
            // adapter alongside the URLs.
            viewPagerImage.setAdapter(new ImagePagerAdapter(listUrlImages, null, ImageView.ScaleType.FIT_START, ContextCompat.getColor(MyApplication.getAppContext(), R.color.gris_ececec)));
            circleIndicatorImage.setViewPager(viewPagerImage);
        } else {
            // With no banners the pager is hidden; the indicator is never attached to it.
            viewPagerImage.setVisibility(View.GONE);
        }

        // Runs over every category before any section view is built; the loop variable hides the
        // field of the same name.
        for (HomeCategory home : home.getCategoryHomeList()) {
            home.sumNumProductsShowInHome(4);
        }

        //Add the linear layout every section from the response from the server
        for (HomeCategory homeCategory : home.getCategoryHomeList()) {
            // Categories with no products get no section at all.
            if (homeCategory.getProducts().size() > 0) {
                // Each section gets the shared product callback, so its clicks and likes go
                // through the same handlers as the grid.
                linearLayoutSections.addView(new SectionCategoryHomeView(getActivity(), homeCategory, iCallBackProduct));
            }
        }
    }

    /**
     * Opens the full filtered list of one category with a fresh search that carries no location
     * and no excluded ids, titled with the category name.
     */
    public void mostrarTodosLosProductosDeUnaCategoria(HomeCategory homeCategory) {
        //Start OrderFilterProductActivity
        ProductSearchTO productSearchTO = new ProductSearchTO();
        Category category = new Category();
        category.setId(homeCategory.getCategoryId());
        category.setName(homeCategory.getCategoryName());
        productSearchTO.setCategory(category);

        Bundle bundle = new Bundle();
        bundle.putSerializable("previusActivity", HomeActivity.class);
        bundle.putSerializable("productSearchTO", productSearchTO);
        bundle.putString("title", homeCategory.getCategoryName());
        cambiarPantalla(OrderFilterProductActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
    }

    /**
     * First step of startup and of every retry: it shows the loading placeholder and then, on
     * every path except the required-update branch, ends by calling wsGetDataHome.
     */
    public final void wsCheckApplicationVersionAndGetDataHomeAndProducts() {
        // Hides the content while the chain runs, so a retry starts again from the loading state.
        withoutConexionView.showLoading();
        withoutConexionView.setVisibility(View.VISIBLE);
        nestedScrollViewContainer.setVisibility(View.GONE);

        PackageInfo packageInfo;
        try {
            //get versionCode of build gradle
            packageInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            //Check if need update version of application
            ApiClientPHP.getClient(true).create(APIInterfacePHP.class).checkAplicationVersion(new ApplicationVersion(packageInfo.versionCode)).enqueue(new Callback<ApplicationVersionCheck>() {
                @Override
                public void onResponse(@NonNull Call<ApplicationVersionCheck> call, @NonNull Response<ApplicationVersionCheck> response) {
                    // Any exception while reading the response is logged, and home loading goes
                    // ahead instead of leaving the screen stuck on loading.
                    try {
                        // A failed or empty version response is not treated as blocking; it is
                        // logged and the home still loads.
                        if (response.isSuccessful() && response.body() != null) {
                            // When any required version is pending, the home is never loaded: the
                            // only way on is the dialog, and both of its buttons end the process.
                            if (response.body().getRequiredVersionsCount() > 0) {
                                // If the activity is finishing at this point, no dialog is shown
                                // and nothing else happens.
                                if (!isFinishing()) {
                                    showMessage("Nueva versión disponible", "Hay una nueva versión de la aplicación disponible. Es necesario realizar esta actualización para poder seguir usando Talrinia.\n\n" +
                                            "Por favor, pulse actualizar o visite Play Store para instalar la última versión.", "Actualizar", "Cerrar Talrinia", false, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                                        @Override
                                        public void onClickPositiveButton() {
                                            // The package name of this app identifies its store
                                            // listing.
                                            String appPackageName = getActivity().getPackageName();
                                            try {
                                                // Tries the store app first through its market
                                                // scheme.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                // Falls back to the store's web page when no app can
                                                // handle the market scheme.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                            // Ends the process right after opening the store, so
                                            // the outdated version cannot be used.
                                            System.exit(0);
                                        }

                                        @Override
                                        public void onClickNegativeButton() {
                                            // Declining a required update also ends the process.
                                            System.exit(0);
                                        }
                                    });
                                }
                            } else if (response.body().getRecommendedVersionsCount() > 0) {
                                // Days since the user last declined a recommended update, based on
                                // the stored date string.
                                long diff = System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(Utilities.getLastTimeUserRejectUpdateAppVersion()).getTime();
                                // The conversion truncates, so 9 days and 23 hours gives 9 and the
                                // prompt stays hidden; 10 full days gives 10 and it is shown.
                                long dias = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                                // Example: declined 12 days ago gives a count of 12, which passes
                                // this check, so the home loads and the prompt appears over it.
                                if (dias >= 10) {
                                    // For a recommended update the home loads at once, whether or
                                    // not the dialog is shown over it.
                                    wsGetDataHome();
                                    if (!isFinishing()) {
                                        showMessage("Nueva versión disponible", "Hay una nueva versión de la aplicación disponible. Es recomendable instalar la nueva versión para tener las últimas funcionalidades.\n\n" +
                                                "Por favor, pulse actualizar o visite Play Store para instalar la última versión.", "Actualizar", "Cancelar", true, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                                            @Override
                                            public void onClickPositiveButton() {
                                                String appPackageName = getActivity().getPackageName();
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                            }

                                            @Override
                                            public void onClickNegativeButton() {
                                                // Only declining stores today's date, so the 10-day
                                                // wait restarts; accepting stores nothing, and the
                                                // prompt can appear again on the next start.
                                                Utilities.putLastTimeUserRejectUpdateAppVersion(Utilities.getFechaLocalyyyyMMdd());
                                            }
                                        });
                                    }
                                } else {
                                    // Declined less than 10 days ago: the home loads with no
                                    // prompt.
                                    wsGetDataHome();
                                }
                            } else {
                                wsGetDataHome();
                            }
                        } else {
                            // Logged with the whole response, and startup goes on to the home
                            // request.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response));
                            wsGetDataHome();
                        }
                    } catch (Exception exception) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response));
                        wsGetDataHome();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApplicationVersionCheck> call, @NonNull Throwable throwable) {
                    // A network failure on the version check never blocks startup; the home is
                    // still requested.
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    wsGetDataHome();
                }
            });
        } catch (PackageManager.NameNotFoundException exception) {
            // The version code could not be read, so the check is skipped and the home loads
            // directly.
            FirebaseCrashlytics.getInstance().recordException(exception);
            wsGetDataHome();
        }
    }

    /**
     * Sends the cached coordinates, or two nulls when there is none, and on success fills the
     * screen and starts the grid at page pageToLoad.
     */
    public void wsGetDataHome() {
        ApiClientPHP.getClient(true).create(APIInterfacePHP.class)
                .getDataHome(Utilities.getLastKnownUserLocation() != null ? new RequestBodyHome(Utilities.getLastKnownUserLocation().getLatitude(), Utilities.getLastKnownUserLocation().getLongitude()) : new RequestBodyHome(null, null))
                .enqueue(new Callback<Home>() {
                    @Override
                    public void onResponse(@NonNull Call<Home> call, @NonNull Response<Home> response) {
                        // A successful response with a body is the only case that shows content;
                        // every other case leaves the placeholder visible with an error message.
                        if (response.isSuccessful() && response.body() != null) {
                            home = response.body();
                            if (home != null) {
                                // Runs on the home model before any view reads it.
                                home.putMarcaInFieldsWithData();
                            }
                            // The sections are built before the exclusion list, and the list is
                            // read from the same home object.
                            mostrarDatosEnPantalla();

                            // Replaces the excluded ids with every product id shown in any
                            // section, so the grid does not repeat them.
                            productSearchTO.setListExcludeIds(home.getCategoryHomeList().stream().flatMap(c -> c.getProducts().stream()).map(Product::getId).collect(Collectors.toCollection(ArrayList::new)));

                            // pageToLoad is 0 on the first load, which makes wsGetProducts build a
                            // fresh adapter and layout manager.
                            wsGetProducts(pageToLoad);
                        } else {
                            // Placeholder with a server-error message; tapping it runs the whole
                            // startup chain again.
                            withoutConexionView.setVisibility(View.VISIBLE);
                            withoutConexionView.showWithoutConexion("Se ha producido un error al cargar el contenido. " +
                                    "Por favor, pulsa sobre el logo de Talrinia para recargar y si el problema persiste contacte con atencionalcliente@shop.example");
                            nestedScrollViewContainer.setVisibility(View.GONE);

                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Home> call, @NonNull Throwable throwable) {
                        // Placeholder with a connection message and the same retry path.
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion("Ups! Parece que hay problemas de conexión, compruébala y pulsa sobre el logo de Talrinia para recargar.");
                        nestedScrollViewContainer.setVisibility(View.GONE);

                        FirebaseCrashlytics.getInstance().recordException(throwable);
                    }
                });
    }

    /**
     * Toggles the like on the server; the client passes false to getClient here, as for product
     * pages, unlike the home and version calls.
     */
    public final void wsSwapLikeFromProductId(Product productSelected, int positionInRecycler) {
        // The favorite state is only changed from the server's returned product, never guessed
        // locally.
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).swapLikeFromProductId(productSelected.getId()).enqueue(new Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull Response<Product> response) {
                // Any 2xx counts as success, but the sections and the grid are updated only when
                // the body is present.
                if (response.isSuccessful()) {
                    //register event click icon heart
                    registerFirebaseEventClick("HomeActivity", "icon heart", productSelected, "swap_like_product");

                    Product productUpdated = response.body();

                    //Loop the section categories home to mark as favorite in all sections
                    for (int i = 0; i < linearLayoutSections.getChildCount(); i++) {
                        View v = linearLayoutSections.getChildAt(i);
                        if (v instanceof SectionCategoryHomeView) {
                            //Found the section where the product was like or update
                            SectionCategoryHomeView customLinearLayout = (SectionCategoryHomeView) v;
                            // The product is located with contains and indexOf, so Product
                            // equality decides which entry in each section is updated; one product
                            // can appear in several sections and each copy is updated.
                            if (customLinearLayout.getCategoryHome().getProducts().contains(productSelected) && productUpdated != null) {
                                customLinearLayout.getCategoryHome().getProducts().get(customLinearLayout.getCategoryHome().getProducts().indexOf(productSelected)).setFavorite(productUpdated.getFavorite());
                                customLinearLayout.getCategoryHome().getProducts().get(customLinearLayout.getCategoryHome().getProducts().indexOf(productSelected)).setLoadingSwapLikeProduct(false);
                            }
                        }
                    }
                    // The same favorite value is copied into the grid's entry when the product is
                    // also listed there.
                    if (productUpdated != null && listProducts.contains(productUpdated)) {
                        listProducts.get(listProducts.indexOf(productUpdated)).setFavorite(productUpdated.getFavorite());
                        listProducts.get(listProducts.indexOf(productUpdated)).setLoadingSwapLikeProduct(false);
                    }
                } else if (response.code() == 401) {
                    //Unauthorized: go to the login screen
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                } else {
                    // The message is chosen from the product's current favorite state, before any
                    // change: a favorite gets the unmark wording, otherwise the mark wording.
                    mostrarMensaje("Talrinia", "No ha sido posible "
                            + (productSelected.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
                // Runs for every response, so the row's loading state is cleared and redrawn even
                // when the like failed.
                hideLoadingLikeAndUpdateRecyclerView(productSelected, positionInRecycler);
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable throwable) {
                mostrarMensaje("Talrinia", "No ha sido posible "
                        + (productSelected.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");
                FirebaseCrashlytics.getInstance().recordException(throwable);
                hideLoadingLikeAndUpdateRecyclerView(productSelected, positionInRecycler);
            }
        });
    }

    /**
     * Clears the loading state of the product in every section and in the grid and redraws it,
     * using the position the caller passed for the section rows.
     */
    public void hideLoadingLikeAndUpdateRecyclerView(Product productSelected, Integer positionInRecycler) {
        //Loop the section categories home to mark as favorite in all sections
        for (int i = 0; i < linearLayoutSections.getChildCount(); i++) {
            View v = linearLayoutSections.getChildAt(i);
            if (v instanceof SectionCategoryHomeView) {
                //Found the section where the product was like or update
                SectionCategoryHomeView customLinearLayout = (SectionCategoryHomeView) v;
                // Each section that holds the product gets the same positionInRecycler for its
                // redraw.
                if (customLinearLayout.getCategoryHome().getProducts().contains(productSelected)) {
                    customLinearLayout.getCategoryHome().getProducts().get(customLinearLayout.getCategoryHome().getProducts().indexOf(productSelected)).setLoadingSwapLikeProduct(false);
                    //Update the listProducts in the recycler
                    customLinearLayout.updateRecyclerViewProducts(positionInRecycler);
                }
            }
        }
        //Hide loading of the allProductListRecyclerView if have the product
        if (listProducts.contains(productSelected)) {
            // The adapter index is shifted by one when the adapter has a header row; for example,
            // list index 3 with a header becomes adapter position 4.
            this.listProducts.get(this.listProducts.indexOf(productSelected)).setLoadingSwapLikeProduct(false);
            //Update the listProducts in the recycler
            Objects.requireNonNull(customRecyclerViewAllProducts.getAdapter()).notifyItemChanged(this.listProducts.indexOf(productSelected) + (((ProductAdapter) customRecyclerViewAllProducts.getAdapter()).isHeader() ? 1 : 0));
        }
    }

    /**
     * Requests one page of the shared search; page 0 resets the list and the adapter, and any
     * other page appends to what is already shown.
     */
    public void wsGetProducts(int page) {
        // A reset to page 0 replaces the adapter and the layout manager, while the list instance
        // stays the same because the new adapter reads it.
        if (page == 0) {
            listProducts.clear();
            customRecyclerViewAllProducts.setAdapter(new ProductAdapter(listProducts, iCallBackProduct, false, true, null, getActivity()));

            //Configure GridLayoutManager
            final GridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), 2);
            // Gives the grid's full-width rows two spans and every product cell one, so products
            // sit two per row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the view type from the current adapter at layout time, so it follows
                    // whichever adapter is installed.
                    int itemViewType = Objects.requireNonNull(customRecyclerViewAllProducts.getAdapter()).getItemViewType(position);
                    //View types 1 and 3 take the whole row
                    if (itemViewType != 1 && itemViewType != 3) {
                        return 1;
                    }
                    return 2;
                }
            });
            // The scroll listener casts to GridLayoutManager, so this manager has to stay a
            // subclass of it.
            customRecyclerViewAllProducts.setLayoutManager(layoutManager);
            // Links the grid to the outer scroll container, alongside the manual scroll hand-off
            // in the scroll listener.
            customRecyclerViewAllProducts.setNestedScrollView(nestedScrollViewContainer);
        }
        // Recorded before the request, so a failed page is requested again next time instead of
        // being skipped.
        pageToLoad = page;

        // Shows the adapter's loading row before the request goes out.
        if (customRecyclerViewAllProducts.getAdapter() != null) {
            ((ProductAdapter) customRecyclerViewAllProducts.getAdapter()).showLoading();
        }
        // Set on every request and cleared in both callbacks, so only one page request is in
        // flight at a time.
        loading = true;

        // The search is wrapped per request, so it uses the location and excluded ids current at
        // the moment of the call.
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getProducts(new ProductSearch(productSearchTO), page, Constantes.PRODUCTS_BY_PAGE).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull Response<List<Product>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Moves to the next page only on success; for example, after page 0 succeeds,
                    // pageToLoad is 1 and the next scroll asks for page 1.
                    pageToLoad++;

                    if (customRecyclerViewAllProducts.getAdapter() != null) {
                        ((ProductAdapter) customRecyclerViewAllProducts.getAdapter()).hideLoadingAndSinConexion();
                    }
                    // The total from the response header is passed to the adapter; when the header
                    // is missing the previous total stays in place.
                    if (customRecyclerViewAllProducts.getAdapter() != null && response.headers().get("x-total-count") != null) {
                        String totalCount = response.headers().get("x-total-count");
                        ((ProductAdapter) customRecyclerViewAllProducts.getAdapter()).setNumTotalProducts(Integer.parseInt(totalCount == null ? "0" : totalCount));
                    }
                    // This local list hides the field; the field is always reached through
                    // HomeActivity.this here.
                    List<Product> listProducts = response.body();
                    if (listProducts != null && listProducts.size() > 0) {
                        // Rows are inserted starting at the old size; for example, 20 loaded plus
                        // 20 new makes positions 20 to 39.
                        int lastSize = HomeActivity.this.listProducts.size();
                        HomeActivity.this.listProducts.addAll(listProducts);
                        if (customRecyclerViewAllProducts.getAdapter() != null) {
                            // An empty page changes nothing, but still counts as loaded because
                            // pageToLoad was already incremented.
                            Objects.requireNonNull(customRecyclerViewAllProducts.getAdapter()).notifyItemRangeInserted(lastSize, listProducts.size());
                        }
                    }
                } else {
                    // A server error shows a no-connection row in the grid and keeps pageToLoad,
                    // so scrolling retries the same page.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    if (customRecyclerViewAllProducts.getAdapter() != null) {
                        ((ProductAdapter) customRecyclerViewAllProducts.getAdapter()).showSinConexion("Sin Conexión");
                    }
                }
                // Cleared on success and on server error alike, so the scroll listener can request
                // again.
                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                if (customRecyclerViewAllProducts.getAdapter() != null) {
                    ((ProductAdapter) customRecyclerViewAllProducts.getAdapter()).showSinConexion("Sin Conexión");
                }
                // After a network failure the same page stays pending and the next qualifying
                // scroll requests it again.
                loading = false;
            }
        });
    }
}
