/*
 * Shows another user's public profile, taking the user id from the launching intent's extras.
 * onCreate binds the views, wires listeners and the callbacks, builds both lists, then requests
 * the profile; the profile response fills the header and map and starts loading product pages. The
 * products tab shows a paged grid, the ratings tab fetches assessments the first time it is opened
 * with a non-zero rating count, and the info tab shows a static panel. The listeners in loadEvents
 * must be created before ponerVistasEnEstadoInicial, because that method passes the product and
 * assessment callbacks into the adapters it builds. The `profile` field stays null until the first
 * successful response, and most handlers read it.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.EndlessRecyclerViewScrollListener;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackAssessment;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackProduct;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Owner;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.User;
import talrinia.talrinia.com.talrinia.modelo.server.Sort;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.ReportUserActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.adapters.ProductAdapter;
import talrinia.talrinia.com.talrinia.ui.profile.adapters.AssessmentAdapter;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentAssessment;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearch;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit on Android delivers enqueue callbacks on the main thread, so each web-service handler
 * here changes views directly.
 */
public class ProfileActivity extends BaseActivity {

    // Vistas
    public WithoutConexionView withoutConexionView;
    public CoordinatorLayout coordinatorLayoutContainer;
    public ImageView imageViewToolbarBack;
    public TextView textViewToolbarTitle;
    public AppBarLayout appBarLayout;
    public MapView mapView;
    public CircularImageView circularImageViewUserPhoto;
    public TextView textViewUserName;
    public RatingBar ratingBarUserRating;
    public TextView textViewUserTimeResponse;
    public LinearLayout linearLayoutTabMisProductos;
    public TextView textViewTabNumMisProductos, textViewTabMisProductos;
    public View viewTabMisProductos;
    public LinearLayout linearLayoutTabValoraciones;
    public TextView textViewTabNumValoraciones, textViewTabValoraciones;
    public View viewTabValoraciones;
    public LinearLayout linearLayoutTabInfo;
    public TextView textViewTabInfo, textViewTabInfo1;
    public View viewTabInfo;
    public WithoutConexionView withoutConexionViewTabs;
    /**
     * Only one of these two lists is visible at a time, chosen by the tab handlers; both are
     * hidden together by hideRecyclersViewsAndEmptyText.
     */
    public RecyclerView recyclerViewUserProducts, recyclerViewUserAssessments;
    /**
     * Both callbacks are assigned in loadEvents and handed to the adapters in
     * ponerVistasEnEstadoInicial; if that order is swapped, the adapters receive null.
     */
    public ICallBackProduct iCallBackProduct;
    public ICallBackAssessment iCallBackAssessment;
    public LinearLayout linearLayoutInfo, linearLayoutTimeResponse;
    public TextView textViewTimeResponse, textViewPartOfTalriniaSince;
    public TextView textViewBlockUnblockUser, textViewReportUser;
    /**
     * This empty-state block is shared by the products and ratings tabs; each tab rewrites the
     * text before showing it.
     */
    public LinearLayout linearLayoutTextoVacio;
    public TextView textViewTextoVacio, textViewTextoVacioAccion;

    // Datos necesarios
    public final ArrayList<Product> listUserProducts = new ArrayList<>();
    /**
     * Filled once by getAssessmentsWS; the ratings tab only fetches while this list is empty.
     */
    public final ArrayList<RentAssessment> listUserAssessment = new ArrayList<>();
    /**
     * Null until getDataProfileWS succeeds; the tab, block and report handlers dereference it.
     */
    public Profile profile;
    /**
     * Read from the "idUser" extra; it stays null when the extra is missing, and the map lifecycle
     * forwarding below is skipped in that case.
     */
    public Long idUser;
    /**
     * Filled with the user id and sort before the first page request, then reused unchanged for
     * every later page.
     */
    public final ProductSearchTO productSearchTO = new ProductSearchTO();



    //region ******** CICLO VIDA ************************************************************************************************************************************************************


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Init vistas
        withoutConexionView = findViewById(R.id.withoutConexionView);
        coordinatorLayoutContainer = findViewById(R.id.coordinatorLayout_container);
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        textViewToolbarTitle = findViewById(R.id.textView_ToolbarTitle);
        appBarLayout = findViewById(R.id.appBarLayout);
        mapView = findViewById(R.id.mapView);
        circularImageViewUserPhoto = findViewById(R.id.circularImageView_UserPhoto);
        textViewUserName = findViewById(R.id.textView_UserName);
        ratingBarUserRating = findViewById(R.id.ratingBar_UserRating);
        textViewUserTimeResponse = findViewById(R.id.textView_UserTimeResponse);
        linearLayoutTabMisProductos = findViewById(R.id.linearLayout_TabMisProductos);
        textViewTabNumMisProductos = findViewById(R.id.textView_TabNumMisProductos);
        textViewTabMisProductos = findViewById(R.id.textView_TabMisProductos);
        viewTabMisProductos = findViewById(R.id.view_TabMisProductos);
        linearLayoutTabValoraciones = findViewById(R.id.linearLayout_TabValoraciones);
        textViewTabNumValoraciones = findViewById(R.id.textView_TabNumValoraciones);
        textViewTabValoraciones = findViewById(R.id.textView_TabValoraciones);
        viewTabValoraciones = findViewById(R.id.view_TabValoraciones);
        linearLayoutTabInfo = findViewById(R.id.linearLayout_TabInfo);
        textViewTabInfo = findViewById(R.id.textView_TabInfo);
        textViewTabInfo1 = findViewById(R.id.textView_TabInfo1);
        viewTabInfo = findViewById(R.id.view_TabInfo);
        withoutConexionViewTabs = findViewById(R.id.withoutConexionViewTabs);
        recyclerViewUserProducts = findViewById(R.id.recyclerView_UserProducts);
        recyclerViewUserAssessments = findViewById(R.id.recyclerView_UserAssessments);
        linearLayoutInfo = findViewById(R.id.linearLayout_Info);
        linearLayoutTimeResponse = findViewById(R.id.linearLayoutTimeResponse);
        textViewTimeResponse = findViewById(R.id.textView_TimeResponse);
        textViewPartOfTalriniaSince = findViewById(R.id.textView_PartOfTalriniaSince);
        textViewBlockUnblockUser = findViewById(R.id.textView_BlockUnblockUser);
        textViewReportUser = findViewById(R.id.textView_ReportUser);
        linearLayoutTextoVacio = findViewById(R.id.linearLayout_TextoVacio);
        textViewTextoVacio = findViewById(R.id.textView_TextoVacio);
        textViewTextoVacioAccion = findViewById(R.id.textView_TextoVacioAccion);

        // Recuperamos la información pasada por bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is read as a Serializable and cast to Long, so the sender must put a Long
            // (or null) under this key.
            idUser = extras.containsKey("idUser") ? (Long) extras.getSerializable("idUser") : null;
        }

        // Init map
        mapView.onCreate(savedInstanceState);
        MapsInitializer.initialize(getActivity());

        // Configuramos statusbar transparente
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        StatusBarUtil.setLightMode(getActivity());

        // Cargamos eventos
        loadEvents();

        // Mostramos las vistas en estado inicial
        ponerVistasEnEstadoInicial();

        // Pedimos los datos del profile por Webservice
        getDataProfileWS();
    }



    //endregion   ******** CICLO VIDA ************************************************************************************************************************************************************




    //region ******** WEBSERVICE ************************************************************************************************************************************************************


    @SuppressLint("SetTextI18n")
    public void getDataProfileWS() {
        // Requests the profile for idUser; on success the header, map, counters and info panel are
        // filled and the first product page is requested when the closet is not empty.
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Profile> call = apiInterface.getProfileById(idUser);
        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
                // A successful HTTP status with an empty body is handled like an error status.
                if (response.isSuccessful() && response.body() != null) {
                    profile = response.body();

                    // Swaps the full-screen connection view for the real content now that data
                    // exists.
                    withoutConexionView.setVisibility(View.GONE);
                    coordinatorLayoutContainer.setVisibility(View.VISIBLE);

                    // The map stays hidden, as set in ponerVistasEnEstadoInicial, unless both
                    // coordinates are present.
                    if (profile.getLatitude() != null && profile.getLongitude() != null) {
                        mapView.getMapAsync(googleMap -> {
                            mapView.setVisibility(View.VISIBLE);
                            // Zoom 15.0 centres the camera on the user's coordinates at street
                            // level; gestures are disabled next, so the map works as a static
                            // picture.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(profile.getLatitude(), profile.getLongitude()), 15.0f));
                            // Desabilitamos todos los gestos del mapa
                            googleMap.getUiSettings().setAllGesturesEnabled(false);
                            // Le aplicamos el estilo a medida al mapa
                            MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style1_map_json);
                            googleMap.setMapStyle(mapStyleOptions);
                        });
                    }

                    textViewToolbarTitle.setText(profile.getVisualName());
                    Glide.with(MyApplication.getAppContext())
                            .load(Utilities.getImageToLoad(profile.getAvatarUrl()))
                            .placeholder(R.drawable.ic_avatar_vacio_redondo)
                            .centerCrop()
                            .into(circularImageViewUserPhoto);

                    textViewUserName.setText(profile.getVisualName());

                    // A missing average shows as zero stars instead of throwing on unboxing.
                    ratingBarUserRating.setRating(profile.getAssessmentAvg() == null ? 0.0f : profile.getAssessmentAvg().floatValue());
                    textViewUserTimeResponse.setText(profile.getResponseTime() != null ? Utilities.getTextTimeResponseUser(profile.getResponseTime()) : "");
                    textViewTabNumMisProductos.setText(String.valueOf(profile.getClosetProducts()));
                    // With, for example, 12 closet products, the search filter gets this user's id
                    // and a createdDate "DESC" sort, and page 0 is requested; with 0 products no
                    // request is made and the empty-state text with its action link is shown.
                    if (profile.getClosetProducts() > 0) {
                        productSearchTO.setUserId(idUser);
                        Sort sort = new Sort();
                        sort.setCreatedDate("DESC");
                        productSearchTO.setSort(sort);
                        recyclerViewUserProducts.setVisibility(View.VISIBLE);
                        getProductsUserWS(0);
                    } else {
                        hideRecyclersViewsAndEmptyText();
                        linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                        textViewTextoVacio.setText(profile.getVisualName() + " aún no tiene ningún producto en este momento");
                        textViewTextoVacio.setVisibility(View.VISIBLE);
                        textViewTextoVacioAccion.setVisibility(View.VISIBLE);
                        appBarLayout.setExpanded(true);
                    }

                    // This header count comes from the profile; getAssessmentsWS later replaces it
                    // with the size of the list it actually received.
                    textViewTabNumValoraciones.setText(String.valueOf(profile.getRatings()));
                    if (profile.getResponseTime() != null) {
                        textViewTimeResponse.setText(Utilities.getTextTimeResponseUser(profile.getResponseTime()));
                    } else {
                        // The whole response-time row is hidden, not just emptied, when the
                        // profile has no response time.
                        linearLayoutTimeResponse.setVisibility(View.GONE);
                    }
                    textViewPartOfTalriniaSince.setText(Utilities.formatDateFromStringDateWS2(profile.getCreatedDate()));

                    // The label reflects the blocked state reported by the profile at load time;
                    // the block handler in loadEvents updates the label after each toggle.
                    textViewBlockUnblockUser.setText(profile.isUserBlocked() ? "Desbloquear Usuario" : "Bloquear Usuario");

                } else {
                    // Ocultamos el containerPrincipal y mostramos el without conexión
                    withoutConexionView.setVisibility(View.VISIBLE);
                    // An error status hides the content and shows the full-screen connection view,
                    // whose refresh callback reruns this request.
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos del perfil. Vuelva a intentarlo más tarde.");
                    coordinatorLayoutContainer.setVisibility(View.GONE);
                    // Notificamos a Firebase crashlitics errors
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
                // Ocultamos el containerPrincipal y mostramos el without conexión
                withoutConexionView.setVisibility(View.VISIBLE);
                // A network failure leads to the same screen as an error status, with a different
                // message.
                withoutConexionView.showWithoutConexion("No se han podido recuperar los datos del perfil. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                coordinatorLayoutContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }


    /**
     * Fetches one page of this user's products using productSearchTO, with page size
     * Constantes.PRODUCTS_BY_PAGE; getDataProfileWS asks for page 0 and the endless scroll
     * listener asks for the later pages.
     */
    public void getProductsUserWS(int pagina) {
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<List<Product>> call = apiInterface.getProducts(new ProductSearch(productSearchTO), pagina, Constantes.PRODUCTS_BY_PAGE);
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull Response<List<Product>> response) {
                if (response.isSuccessful()) {
                    List<Product> listaNueva = response.body();
                    // A null or empty page appends nothing, yet still hides the tab error view and
                    // shows the grid, so the end of the list is not treated as an error.
                    if (listaNueva != null && listaNueva.size() > 0) {
                        // The insert position is taken before addAll: with 20 items held and 20
                        // received, the adapter is told about 20 new rows starting at position 20.
                        int positionStart = listUserProducts.size();
                        listUserProducts.addAll(listaNueva);
                        // indicamos que se ha producido el cambio
                        if (recyclerViewUserProducts.getAdapter() != null) {
                            recyclerViewUserProducts.getAdapter().notifyItemRangeInserted(positionStart, listaNueva.size());
                        }
                    }
                    // A later successful page clears any error view left by an earlier failed
                    // page.
                    withoutConexionViewTabs.setVisibility(View.GONE);
                    recyclerViewUserProducts.setVisibility(View.VISIBLE);
                } else {
                    // **** Error al recuperar los datos ****************
                    withoutConexionViewTabs.setVisibility(View.VISIBLE);
                    // Page errors use the tab-level connection view, so the profile header stays
                    // visible.
                    withoutConexionViewTabs.showWithoutConexion("No se han podido recuperar los productos del usuario. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                    recyclerViewUserProducts.setVisibility(View.GONE);
                    // Notificamos a Firebase crashlitics errors
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable t) {
                // **** Error de conexión ****************
                FirebaseCrashlytics.getInstance().recordException(t);
                withoutConexionViewTabs.setVisibility(View.VISIBLE);
                withoutConexionViewTabs.showWithoutConexion("No se han podido recuperar los productos del usuario. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                recyclerViewUserProducts.setVisibility(View.GONE);
                // Notificamos a Firebase crashlitics errors
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }


    public void getAssessmentsWS() {
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // Uses the user id from the loaded profile, so this may only run after getDataProfileWS
        // has succeeded.
        Call<List<RentAssessment>> call = apiInterface.getAssessments(profile.getUserId());
        call.enqueue(new Callback<List<RentAssessment>>() {
            @Override
            public void onResponse(@NonNull Call<List<RentAssessment>> call, @NonNull Response<List<RentAssessment>> response) {
                // Results are appended, and the ratings tab only calls this while the list is
                // empty, so one successful load serves later tab switches.
                if (response.isSuccessful() && response.body() != null) {
                    // insertamos los datos en la lista del adaptador
                    listUserAssessment.addAll(response.body());
                    // An empty result, even though the profile reported ratings, falls back to the
                    // empty-state text and expands the app bar so it can be seen.
                    if (listUserAssessment.size() == 0) {
                        linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                        textViewTextoVacio.setText(profile.getVisualName() + " aún no tiene ninguna valoración");
                        textViewTextoVacio.setVisibility(View.VISIBLE);
                        appBarLayout.setExpanded(true);
                    } else if (recyclerViewUserAssessments.getAdapter() != null) {
                        // The tab counter is overwritten with the number of assessments actually
                        // received.
                        textViewTabNumValoraciones.setText(String.valueOf(listUserAssessment.size()));
                        recyclerViewUserAssessments.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    // **** Error al recuperar los datos ****************
                    withoutConexionViewTabs.setVisibility(View.VISIBLE);
                    // Errors hide only the ratings list and show the tab-level connection view.
                    withoutConexionViewTabs.showWithoutConexion("No se han podido recuperar las valoraciones. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                    recyclerViewUserAssessments.setVisibility(View.GONE);
                    // Notificamos a Firebase crashlitics errors
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<RentAssessment>> call, @NonNull Throwable t) {
                // **** Error de conexión ****************
                FirebaseCrashlytics.getInstance().recordException(t);
                withoutConexionViewTabs.setVisibility(View.VISIBLE);
                withoutConexionViewTabs.showWithoutConexion("No se han podido recuperar las valoraciones. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                recyclerViewUserAssessments.setVisibility(View.GONE);
                // Notificamos a Firebase crashlitics errors
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }



    /**
     * Toggles the favourite state of a product on the server and copies the returned favourite
     * flag onto the matching entry of listUserProducts; each outcome ends by clearing that item's
     * loading indicator.
     */
    public final void wsSwapLikeFromProductId(Product product) {
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Product> call = apiInterface.swapLikeFromProductId(product.getId());
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull Response<Product> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Recuperamos el producto actualizado
                    Product productNew = response.body();

                    // Registtamos el evento en firebase
                    registerFirebaseEventClick(ProfileActivity.class.getSimpleName(), "icon heart", productNew, "swap_like_product");

                    // Seteamos el estado de favorito en la lista de productos del armario de la activity
                    listUserProducts.get(listUserProducts.indexOf(product)).setFavorite(productNew.getFavorite());
                } else {
                    // A 401 means the session is not accepted, so the user is sent to the login
                    // screen instead of seeing an error.
                    if (response.code() == 401) { // No autorizado
                        // Lanzamos de nuevo el login
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                    } else {
                        // **** Error al modificar el like del producto *********
                        mostrarMensaje("Talrinia", "No ha sido posible " +
                                (product.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") +
                                "compruebe su conexión y vuelva a intentarlo. ");
                        // Notificamos a Firebase crashlitics errors
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                    }
                }
                // Quitamos la vista de loading en el item si está visible
                hideLoadingLikeAndUpdateRecyclerView(product);
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                // **** Error de conexión *********
                mostrarMensaje("Talrinia", "No ha sido posible " +
                        (product.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") +
                        "compruebe su conexión y vuelva a intentarlo. ");
                // Notificamos a Firebase crashlitics errors
                FirebaseCrashlytics.getInstance().recordException(t);
                // Quitamos la vista de loading en el item si está visible
                hideLoadingLikeAndUpdateRecyclerView(product);
            }
        });
    }



    //endregion   ******** WEBSERVICE ************************************************************************************************************************************************************




    //region ******** METODOS AUXILIARES ************************************************************************************************************************************************************


    public final void ponerVistasEnEstadoInicial() {
        // The initial state shows only the full-screen connection view; the content and map become
        // visible from the profile response.
        withoutConexionView.setVisibility(View.VISIBLE);
        coordinatorLayoutContainer.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);

        // preparamos los recycler
        // Productos del usuario
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewUserProducts.setLayoutManager(layoutManager);
        recyclerViewUserProducts.setAdapter(new ProductAdapter(listUserProducts, iCallBackProduct));
        // Añadimos el scrollListener para trabajar con el endless listview
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getProductsUserWS(page);
            }
        };
        recyclerViewUserProducts.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Valoraciones del usuario
        LinearLayoutManager layoutManagerAssessments = new LinearLayoutManager(getActivity());
        layoutManagerAssessments.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        // requireNonNull makes a missing separator drawable fail here at setup instead of later
        // when the divider is drawn.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation)));
        recyclerViewUserAssessments.addItemDecoration(dividerItemDecoration);
        recyclerViewUserAssessments.setLayoutManager(layoutManagerAssessments);
        recyclerViewUserAssessments.setAdapter(new AssessmentAdapter(listUserAssessment, iCallBackAssessment));
    }


    /**
     * Clears the like-loading flag on the product's list entry and redraws that row; a product no
     * longer in the list is ignored.
     */
    public void hideLoadingLikeAndUpdateRecyclerView(Product product) {
        if (listUserProducts.contains(product)) {
            listUserProducts.get(listUserProducts.indexOf(product)).setLoadingSwapLikeProduct(false);
            // The row position adds one when the adapter shows a header: list index 3 with a
            // header becomes adapter position 4.
            Objects.requireNonNull(recyclerViewUserProducts.getAdapter()).notifyItemChanged(listUserProducts.indexOf(product) + (((ProductAdapter) recyclerViewUserProducts.getAdapter()).isHeader() ? 1 : 0));
        }
    }


    /**
     * Each tab handler calls this first, so only the views of the chosen tab are made visible
     * afterwards.
     */
    public final void hideRecyclersViewsAndEmptyText() {
        recyclerViewUserProducts.setVisibility(View.GONE);
        recyclerViewUserAssessments.setVisibility(View.GONE);
        linearLayoutInfo.setVisibility(View.GONE);
        linearLayoutTextoVacio.setVisibility(View.GONE);
        textViewTextoVacio.setVisibility(View.GONE);
        textViewTextoVacioAccion.setVisibility(View.GONE);
        withoutConexionViewTabs.setVisibility(View.GONE);
    }


    /**
     * Collects product ids in list order so ProductActivity receives the same sequence shown in
     * the grid.
     */
    private List<Long> getIdsListProducts(ArrayList<Product> listProducts) {
        List<Long> listIds = new ArrayList<>();
        for (Product product : listProducts) {
            listIds.add(product.getId());
        }
        return listIds;
    }


    public final void loadEvents() {
        // Actions
        imageViewToolbarBack.setOnClickListener(view -> onBackPressed());

        // The refresh action of the full-screen connection view repeats the whole profile request.
        withoutConexionView.setiCallBackRefresh(this::getDataProfileWS);

        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The fraction of the app bar collapsed: with a scroll range of 400, an offset of -300
            // gives 0.75 and the title shows at alpha 0.75.
            float alphaValue = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());
            // Below 0.65 the title stays fully transparent, so an offset of -200 (0.5) hides it;
            // it fades in only near full collapse.
            if (alphaValue < 0.65) {
                textViewToolbarTitle.setAlpha(0.0f);
            } else {
                textViewToolbarTitle.setAlpha(alphaValue);
            }
        });

        // The empty-products action link opens the home screen.
        textViewTextoVacioAccion.setOnClickListener(view -> cambiarPantalla(HomeActivity.class, TypeEntry.NONE, false, 0, null, false));


        iCallBackProduct = new ICallBackProduct() {
            @Override
            public void callBackProductClicked(Product product) {
                Bundle bundle = new Bundle();
                // Passes the ids of all loaded products plus the selected id, so the product
                // screen knows both the list and the starting item.
                bundle.putSerializable("listIdsProducts", (ArrayList<Long>) getIdsListProducts(listUserProducts));
                bundle.putSerializable("idProductSelected", product.getId());
                cambiarPantalla(ProductActivity.class, TypeEntry.NONE, false, 0, bundle, false);
                // Registramos el evento en firebase
                registerFirebaseEventClick(ProfileActivity.class.getSimpleName(), "Product", product, null);
            }
            @Override
            public void callBackProductLikeClicked(Product product, int position) {
                // The position argument is not used; the product is matched in listUserProducts
                // when the response arrives.
                wsSwapLikeFromProductId(product);
            }
        };

        // Tapping an assessment opens a new ProfileActivity for the author of that assessment,
        // passing that author's id under the same "idUser" key read in onCreate.
        iCallBackAssessment = (idUser, visualName) -> {
            // Registtamos el evento en firebase
            registerFirebaseEventClick("ProfileActivity", "Assessment", new Owner(idUser, visualName), "access_profile");
            Bundle bundle = new Bundle();
            bundle.putSerializable("idUser", idUser);
            cambiarPantalla(ProfileActivity.class, TypeEntry.NONE, false, 0, bundle, false);
        };


        // Each tab handler follows the same order: reset all tab styles, hide all content,
        // highlight the chosen tab, then show its content or its empty text.
        linearLayoutTabMisProductos.setOnClickListener(view -> {
            putTabsDeselected();
            hideRecyclersViewsAndEmptyText();
            textViewTabNumMisProductos.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_d85f6c));
            textViewTabMisProductos.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_d85f6c));
            viewTabMisProductos.setVisibility(View.VISIBLE);
            // Visibility is chosen from the profile's closet count, not from the size of the
            // loaded list.
            if (profile.getClosetProducts() > 0) {
                recyclerViewUserProducts.setVisibility(View.VISIBLE);
            } else {
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText(profile.getVisualName() + " aún no tiene ningún producto en este momento");
                textViewTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setVisibility(View.VISIBLE);
            }
        });

        linearLayoutTabValoraciones.setOnClickListener(view -> {
            putTabsDeselected();
            hideRecyclersViewsAndEmptyText();
            textViewTabNumValoraciones.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_d85f6c));
            textViewTabValoraciones.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_d85f6c));
            viewTabValoraciones.setVisibility(View.VISIBLE);
            // The assessments are fetched only when the profile reports ratings and none have been
            // loaded yet; with zero ratings the empty text is shown without a request.
            if (profile.getRatings() > 0) {
                recyclerViewUserAssessments.setVisibility(View.VISIBLE);
                if (listUserAssessment.size() == 0) {
                    getAssessmentsWS();
                }
            } else {
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText(profile.getVisualName() + " aún no tiene ninguna valoración");
                textViewTextoVacio.setVisibility(View.VISIBLE);
                appBarLayout.setExpanded(true);
            }
        });

        // The info tab shows its panel unconditionally and expands the app bar.
        linearLayoutTabInfo.setOnClickListener(view -> {
            putTabsDeselected();
            hideRecyclersViewsAndEmptyText();
            textViewTabInfo.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_d85f6c));
            textViewTabInfo1.setTextColor(ContextCompat.getColor(getActivity(),R.color.rojo_d85f6c));
            viewTabInfo.setVisibility(View.VISIBLE);
            linearLayoutInfo.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true);
        });

        textViewBlockUnblockUser.setOnClickListener(view -> {
            // Skips the action while the activity is finishing, because a dialog cannot be shown
            // then.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // A missing access token means the user is not logged in, so login is opened with
                // Constantes.REQUEST_LOGIN as the request code.
                if (Utilities.getAccessToken() == null) {
                    mostrarMensajeToastAUsuario("Es necesario hacer login para realizar esta acción");
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    // The question and the confirm button text both depend on the current blocked
                    // state of the profile.
                    showMessage("Talrinia", "¿Estás seguro de que quieres " + (profile.isUserBlocked() ? "desbloquar" : "bloquear") + " a este usuario?", "Sí, " + (!profile.isUserBlocked() ? "bloquear" : "desbloquar"), "Cancelar", true, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                        @Override
                        public void onClickPositiveButton() {
                            // Registramos el evento en firebase
                            registerFirebaseEventClick("ProfileActivity", (profile.isUserBlocked() ? "texto desbloquar usuario" : "texto bloquar usuario"), profile, profile.isUserBlocked() ? "unblock_user" : "block_user");

                            // Shows the loading view for 500 ms before the stored block list is
                            // changed and the result message appears.
                            withoutConexionView.showLoading();
                            new Handler().postDelayed(() -> {
                                withoutConexionView.setVisibility(View.GONE);
                                // The blocked list holds user ids as strings; the id is added or
                                // removed and the list is written back through
                                // Utilities.putUsersBlocked, and no web-service call is made here.
                                ArrayList<String> listBlockedUsers = Utilities.getUsersBlocked();
                                if (profile.isUserBlocked()) {
                                    listBlockedUsers.remove(String.valueOf(profile.getUserId()));
                                    mostrarMensaje("TALRINIA", "Se ha desbloqueado correctamente el usuario");
                                    // The label is switched to the opposite action after each
                                    // toggle.
                                    textViewBlockUnblockUser.setText("Bloquear Usuario");
                                } else {
                                    listBlockedUsers.add(String.valueOf(profile.getUserId()));
                                    mostrarMensaje("TALRINIA", "Se ha bloqueado correctamente el usuario");
                                    textViewBlockUnblockUser.setText("Desbloquear Usuario");
                                }
                                Utilities.putUsersBlocked(listBlockedUsers);
                            }, 500);
                        }

                        @Override
                        public void onClickNegativeButton() {
                           // No hacemos nada
                        }
                    });
                }
            }
        });

        // Opens the report screen with a User built from the loaded profile's id and visual name.
        textViewReportUser.setOnClickListener(view -> {
            // Registramos el evento en firebase
            registerFirebaseEventClick("ProfileActivity", "texto reportar usuario", null, null);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", new User(profile.getUserId(), profile.getVisualName()));
            cambiarPantalla(ReportUserActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });
    }


    /**
     * Greys every tab label and hides every tab underline, so the caller can then highlight just
     * one tab.
     */
    public final void putTabsDeselected() {
        textViewTabNumMisProductos.setTextColor(ContextCompat.getColor(getActivity(),R.color.gris_9e9e9e));
        textViewTabMisProductos.setTextColor(ContextCompat.getColor(getActivity(),R.color.gris_9e9e9e));
        viewTabMisProductos.setVisibility(View.INVISIBLE);
        textViewTabNumValoraciones.setTextColor(ContextCompat.getColor(getActivity(),R.color.gris_9e9e9e));
        textViewTabValoraciones.setTextColor(ContextCompat.getColor(getActivity(),R.color.gris_9e9e9e));
        viewTabValoraciones.setVisibility(View.INVISIBLE);
        textViewTabInfo.setTextColor(ContextCompat.getColor(getActivity(),R.color.gris_9e9e9e));
        textViewTabInfo1.setTextColor(ContextCompat.getColor(getActivity(),R.color.gris_9e9e9e));
        viewTabInfo.setVisibility(View.INVISIBLE);
    }


    //endregion   ******** METODOS AUXILIARES ************************************************************************************************************************************************************




    //region ******** MAP VIEW CICLO VIDA ************************************************************************************************************************************************************


    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle events reach the MapView only when a user id was received.
        if (idUser != null) {
            mapView.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the map under the same idUser condition as onResume.
        if (idUser != null) {
            mapView.onPause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the map under the same idUser condition.
        if (idUser != null) {
            mapView.onDestroy();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state inside the activity's outState bundle.
        if (idUser != null) {
            mapView.onSaveInstanceState(outState);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory events on to the MapView when a user id is present.
        if (idUser != null) {
            mapView.onLowMemory();
        }
    }


    //endregion ******** MAP VIEW CICLO VIDA ************************************************************************************************************************************************************




}
