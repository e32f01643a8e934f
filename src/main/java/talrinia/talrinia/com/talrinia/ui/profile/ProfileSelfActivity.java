/*
 * Shows the signed-in user's own profile: a header with avatar, name, rating and address, plus
 * three tabs (own products, ratings received, favourite products) that each own a list and a
 * RecyclerView. onCreate binds the views, wires listeners, builds the adapters and calls
 * getDataProfileWS, whose response fills the header and then either selects the products tab or,
 * on reload, refetches all three lists. The three lists and the profile object are shared state
 * that the network callbacks write and the tab listeners read. Which indicator view is visible is
 * the only record of the selected tab. Avatar changes come back through onActivityResult and are
 * uploaded before the profile is reloaded.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.EndlessRecyclerViewScrollListener;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackAssessment;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackProduct;
import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoSize;
import talrinia.talrinia.com.talrinia.modelo.enumeration.PhotoType;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Owner;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.modelo.server.Sort;
import talrinia.talrinia.com.talrinia.modelo.server.StripeCustomAccount;
import talrinia.talrinia.com.talrinia.modelo.server.UserExtra;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddProductActivity;
import talrinia.talrinia.com.talrinia.ui.comun.DrawerActivity;
import talrinia.talrinia.com.talrinia.ui.comun.SelectPhotoActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.adapters.ProductAdapter;
import talrinia.talrinia.com.talrinia.ui.profile.adapters.AssessmentAdapter;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentAssessment;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearch;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("SetTextI18n")
public class ProfileSelfActivity extends DrawerActivity {

    //-------------- VIEWS --------------
    // Incluídas por includes.
    public WithoutConexionView withoutConexionView;
    /**
     * Holds all profile content; every path that shows it hides withoutConexionView, and every
     * path that hides it shows withoutConexionView.
     */
    public CoordinatorLayout coordinatorLayoutContainer;
    public ImageView imageViewToolbarMenu;
    public TextView textViewToolbarTitle;
    public ImageView imageViewToolbarSettings;
    public ImageView imageViewToolbarWarningIcon;

    // Vistas del body
    public AppBarLayout appBarLayout;
    public CircularImageView circularImageViewUserPhoto;
    public ImageView imageViewWarningIcon;
    public TextView textViewUserName;
    public RatingBar ratingBarUserRating;
    public TextView textViewUserDirection;
    public LinearLayout linearLayoutWarningPhoto;
    public TextView textViewWarningPhoto;
    public LinearLayout linearLayoutTabMisProductos;
    public TextView textViewTabNumMisProductos;
    public TextView textViewTabMisProductos;
    /**
     * The visibility of viewTabMisProductos, viewTabValoraciones and viewTabFavoritos is the
     * selected-tab state: putTabsDeselected makes all three INVISIBLE and each tab listener then
     * makes its own VISIBLE. Empty-text actions, product clicks, updateDataTabSelected and like
     * handling all branch on these visibilities.
     */
    public View viewTabMisProductos;
    public LinearLayout linearLayoutTabValoraciones;
    public TextView textViewTabNumValoraciones;
    public TextView textViewTabValoraciones;
    public View viewTabValoraciones;
    public LinearLayout linearLayoutTabFavoritos;
    public TextView textViewTabNumFavoritos;
    public TextView textViewTabFavoritos;
    public View viewTabFavoritos;
    public RecyclerView recyclerViewUserProductsAvailables;
    public NestedScrollView linearLayoutTextoVacio;
    public TextView textViewTextoVacio;
    public TextView textViewTextoVacioAccion;
    public RecyclerView recyclerViewUserAssessments;
    public RecyclerView recyclerViewUserFavouritesProducts;

    // ----------------- VARIABLES -------------------------------
    public Profile profile;
    /**
     * profile stays null until the first successful getDataProfileWS response. The tab listeners,
     * updateDataTabSelected and getAssessmentsWS dereference it, so they must run only after that
     * response. The final lists below are only changed in place, and each change is followed by a
     * notify call on the matching RecyclerView's adapter.
     */
    public final List<Product> listUserProducts = new ArrayList<>();
    public final List<RentAssessment> listUserAssessment = new ArrayList<>();
    public final List<Product> listUserFavouritesProducts = new ArrayList<>();

    //----------- With Callbacks
    public final ProductSearchTO productSearchTOMyProducts = new ProductSearchTO();
    /**
     * Both callbacks are created in events() and passed to the adapters in
     * inicializarRecyclersViews, so events() must run first or the adapters receive null.
     * productSearchTOMyProducts gets its user id and sort only in getDataProfileWS; it is then
     * used for paging own products and is passed to ProductActivity.
     */
    public ICallBackProduct iCallBackProduct;
    public ICallBackAssessment iCallBackAssessment;

    //----------- METODOS PROPIOS -----------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // DrawerActivity setup runs before the layout is inflated, so every findViewById below
        // resolves against activity_profile_self.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_self);

        // INCLUIDOS VIEWS
        withoutConexionView = findViewById(R.id.withoutConexionView);
        coordinatorLayoutContainer = findViewById(R.id.coordinatorLayout_container);
        imageViewToolbarMenu = findViewById(R.id.imageView_ToolbarMenu);
        textViewToolbarTitle = findViewById(R.id.textView_ToolbarTitle);
        imageViewToolbarSettings = findViewById(R.id.imageView_ToolbarSettings);
        imageViewToolbarWarningIcon = findViewById(R.id.imageView_ToolbarWarningIcon);
        // COORDINATOR VIEWS
        appBarLayout = findViewById(R.id.appBarLayout);
        circularImageViewUserPhoto = findViewById(R.id.circularImageView_UserPhoto);
        imageViewWarningIcon = findViewById(R.id.imageView_WarningIcon);
        textViewUserName = findViewById(R.id.textView_UserName);
        ratingBarUserRating = findViewById(R.id.ratingBar_UserRating);
        textViewUserDirection = findViewById(R.id.textView_UserDirection);
        linearLayoutWarningPhoto = findViewById(R.id.linearLayout_WarningPhoto);
        textViewWarningPhoto = findViewById(R.id.textView_WarningPhoto);
        // TABS
        linearLayoutTabMisProductos = findViewById(R.id.linearLayout_TabMisProductos);
        textViewTabNumMisProductos = findViewById(R.id.textView_TabNumMisProductos);
        textViewTabMisProductos = findViewById(R.id.textView_TabMisProductos);
        viewTabMisProductos = findViewById(R.id.view_TabMisProductos);
        linearLayoutTabValoraciones = findViewById(R.id.linearLayout_TabValoraciones);
        textViewTabNumValoraciones = findViewById(R.id.textView_TabNumValoraciones);
        textViewTabValoraciones = findViewById(R.id.textView_TabValoraciones);
        viewTabValoraciones = findViewById(R.id.view_TabValoraciones);
        linearLayoutTabFavoritos = findViewById(R.id.linearLayout_TabFavoritos);
        textViewTabNumFavoritos = findViewById(R.id.textView_TabNumFavoritos);
        textViewTabFavoritos = findViewById(R.id.textView_TabFavoritos);
        viewTabFavoritos = findViewById(R.id.view_TabFavoritos);
        // CONTAINERS
        recyclerViewUserProductsAvailables = findViewById(R.id.recyclerView_UserProducts);
        recyclerViewUserAssessments = findViewById(R.id.recyclerView_UserAssessments);
        recyclerViewUserFavouritesProducts = findViewById(R.id.recyclerView_UserFavouritesProducts);
        linearLayoutTextoVacio = findViewById(R.id.linearLayout_TextoVacio);
        textViewTextoVacio = findViewById(R.id.textView_TextoVacio);
        textViewTextoVacioAccion = findViewById(R.id.textView_TextoVacioAccion);

        // Order matters here. ponerVistasEnEstadoInicial shows the connection view until data
        // arrives. events() creates the callbacks that inicializarRecyclersViews passes to the
        // adapters. The profile request comes last because its response uses the adapters and tab
        // listeners set up here.
        inicializarDrawerActivity();
        ponerVistasEnEstadoInicial();
        events();
        inicializarRecyclersViews();

        // false means first load: on success the products tab is selected by a simulated click
        // instead of all three lists being refetched.
        getDataProfileWS(false);
    }

    // Este método se vuelve a cargar después de un onStop.
    @Override
    public void onRestart() {
        // Returning to the screen, for example after EditProfileActivity or AddProductActivity,
        // hides the content and reloads with isRecarga true. The current tab selection and the
        // already loaded lists are kept and replaced in place rather than reset.
        super.onRestart();
        Log.d("TALRINIA-LOG", "Entra en onRestart SelfProfile");

        ponerVistasEnEstadoInicial();
        getDataProfileWS(true);
    }

    //----------- EVENTS -----------

    public final void ponerVistasEnEstadoInicial() {
        // The connection view covers the screen while a request is pending. Only a non-null
        // profile response hides it again.
        withoutConexionView.setVisibility(View.VISIBLE);

        coordinatorLayoutContainer.setVisibility(View.GONE);
    }

    public final void events() {
        // A retry from the connection view repeats the first-load path, so the products tab is
        // selected again on success.
        withoutConexionView.setiCallBackRefresh(() -> getDataProfileWS(false));

        imageViewToolbarMenu.setOnClickListener(v -> openCloseDrawer());

        imageViewToolbarSettings.setOnClickListener(v -> {
            registerFirebaseEventClick(ProfileSelfActivity.class.getSimpleName(), "icono configuracion", null, "access_profile_self_settings");

            cambiarPantalla(EditProfileActivity.class, TypeEntry.RIGHT, false, 0, null, false);
        });

        // Opens the photo picker for a circular crop. The chosen file path comes back in
        // onActivityResult under the key filePathSelected.
        circularImageViewUserPhoto.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("typePhoto", PhotoType.CIRCLE);
            Constantes.PHOTO_SIZE_CREATE_EDIT = String.valueOf(PhotoSize.PHOTO_SIZE_1_1);
            // The 1:1 size is put in a shared static before the picker opens. REQUEST_SELECT_FOTOGRAFY
            // routes the result to onActivityResult.
            cambiarPantalla(SelectPhotoActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_FOTOGRAFY, bundle, false);
        });

        // Evento para escurecer el título del toolbar.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, offset) -> {
            // Fraction of the app bar that has collapsed. For example, offset -150 with a total
            // range of 200 gives 0.75, which sets the title alpha to 0.75. Offset -100 gives 0.5,
            // which is below 0.65, so the title stays fully transparent. The title only fades in
            // during the last third of the collapse.
            float alpha = (float) Math.abs(offset) / layout.getTotalScrollRange();
            if (alpha < 0.65) {
                textViewToolbarTitle.setAlpha(0);
            } else {
                textViewToolbarTitle.setAlpha(alpha);
            }
        });

        // The action button reads the selected tab: on products it opens AddProductActivity, and
        // on favourites it goes to HomeActivity. On the ratings tab it does nothing, and that tab
        // never shows the button.
        textViewTextoVacioAccion.setOnClickListener(v -> {
            if (viewTabMisProductos.getVisibility() == View.VISIBLE) {
                cambiarPantalla(AddProductActivity.class, TypeEntry.NONE, false, 0, null, false);
            } else if (viewTabFavoritos.getVisibility() == View.VISIBLE) {
                cambiarPantalla(HomeActivity.class, TypeEntry.NONE, true, 0, null, false);
            }
        });

        // Product taps pass ProductActivity the context to page through. For own products it gets
        // the search object, so the next screen can run the same query. For favourites it gets the
        // ids of the currently loaded favourites in list order. The selected id is always added.
        iCallBackProduct = new ICallBackProduct() {
            @Override
            public void callBackProductClicked(Product product) {
                Bundle bundle = new Bundle();
                if (viewTabMisProductos.getVisibility() == View.VISIBLE) {
                    bundle.putSerializable("productSearchTO", productSearchTOMyProducts);
                } else if (viewTabFavoritos.getVisibility() == View.VISIBLE) {
                    // The cast holds because getIdsListProducts builds an ArrayList.
                    bundle.putSerializable("listIdsProducts", (ArrayList<Long>) getIdsListProducts(listUserFavouritesProducts));
                }
                bundle.putSerializable("idProductSelected", product.getId());
                cambiarPantalla(ProductActivity.class, TypeEntry.NONE, false, 0, bundle, false);
                registerFirebaseEventClick(ProfileSelfActivity.class.getSimpleName(), "Product", product, null);
            }

            @Override
            public void callBackProductLikeClicked(Product product, int position) {
                // A heart tap on either grid goes to the same request; the response handling
                // updates only the favourites list.
                wsSwapLikeFromProductId(product);
            }
        };
        // Tapping a rating opens the public profile of the user who wrote it, keyed by that user's
        // id.
        iCallBackAssessment = (idUser, nombreUser) -> {
            registerFirebaseEventClick("ProfileSelfActivity", "Assessment", new Owner(idUser, nombreUser), "access_profile");
            Bundle bundle = new Bundle();
            bundle.putSerializable("idUser", idUser);
            cambiarPantalla(ProfileActivity.class, TypeEntry.NONE, false, 0, bundle, false);
        };

        // TABS
        linearLayoutTabMisProductos.setOnClickListener(v -> {
            putTabsDeselected();
            hideRecyclersViewsAndEmptyText();

            textViewTabNumMisProductos.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            textViewTabMisProductos.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            viewTabMisProductos.setVisibility(View.VISIBLE);

            // The choice comes from the server counter in profile, not from the list size. A user
            // with products shows the recycler before the first page has arrived.
            if (profile.getClosetProducts() > 0) {
                recyclerViewUserProductsAvailables.setVisibility(View.VISIBLE);

                if (listUserProducts.isEmpty()) {
                    getProductsUserAvailablesWS(false, 0);
                }
            } else {
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText("Seguro que tienes algo en tu armario\nque otros quieren alquilar");
                textViewTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setText("Subir un artículo");
            }
        });

        // The ratings tab shows no action button; hideRecyclersViewsAndEmptyText has already
        // hidden it.
        linearLayoutTabValoraciones.setOnClickListener(v -> {
            putTabsDeselected();
            hideRecyclersViewsAndEmptyText();

            textViewTabNumValoraciones.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            textViewTabValoraciones.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            viewTabValoraciones.setVisibility(View.VISIBLE);

            // getAssessmentsWS has no paging. One call brings the whole list, and it is only made
            // while the list is empty.
            if (profile.getRatings() > 0) {
                recyclerViewUserAssessments.setVisibility(View.VISIBLE);

                if (listUserAssessment.isEmpty()) {
                    getAssessmentsWS(false);
                }
            } else {
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText("No tienes valoraciones");
                textViewTextoVacio.setVisibility(View.VISIBLE);
            }
        });

        linearLayoutTabFavoritos.setOnClickListener(v -> {
            putTabsDeselected();
            hideRecyclersViewsAndEmptyText();

            textViewTabNumFavoritos.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            textViewTabFavoritos.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            viewTabFavoritos.setVisibility(View.VISIBLE);

            // Favourites use their own search flag instead of productSearchTOMyProducts, see
            // getProductsUserFavouritesWS.
            if (profile.getFavorites() > 0) {
                recyclerViewUserFavouritesProducts.setVisibility(View.VISIBLE);

                if (listUserFavouritesProducts.isEmpty()) {
                    getProductsUserFavouritesWS(false, 0);
                }
            } else {
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText("Aún no tienes ningún producto favorito.");
                textViewTextoVacioAccion.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setText("Date una vuelta por talrinia");
            }
        });
    }

    /**
     * Products and favourites use two-column grids with endless scrolling; ratings use a vertical
     * list with a divider drawable. The divider drawable is loaded from the application context,
     * and requireNonNull makes a missing drawable fail here instead of later.
     */
    public final void inicializarRecyclersViews() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerViewUserProductsAvailables.setLayoutManager(gridLayoutManager);
        recyclerViewUserProductsAvailables.setAdapter(new ProductAdapter(listUserProducts, iCallBackProduct));
        // When the user scrolls near the end, the listener's page number is passed unchanged as
        // the offset argument of the next products request. The new items are appended, because
        // isRecarga is false.
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getProductsUserAvailablesWS(false, page);
            }
        };
        recyclerViewUserProductsAvailables.addOnScrollListener(endlessRecyclerViewScrollListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation)));
        recyclerViewUserAssessments.addItemDecoration(dividerItemDecoration);
        recyclerViewUserAssessments.setLayoutManager(linearLayoutManager);
        recyclerViewUserAssessments.setAdapter(new AssessmentAdapter(listUserAssessment, iCallBackAssessment));

        GridLayoutManager gridLayoutManagerFav = new GridLayoutManager(getActivity(), 2);
        recyclerViewUserFavouritesProducts.setLayoutManager(gridLayoutManagerFav);
        recyclerViewUserFavouritesProducts.setAdapter(new ProductAdapter(listUserFavouritesProducts, iCallBackProduct));
        // Same endless-scroll setup as own products, but appending to listUserFavouritesProducts.
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListenerFav = new EndlessRecyclerViewScrollListener(gridLayoutManagerFav) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getProductsUserFavouritesWS(false, page);
            }
        };
        recyclerViewUserFavouritesProducts.addOnScrollListener(endlessRecyclerViewScrollListenerFav);
    }

    /**
     * Runs after every profile response to apply the new counters to whichever tab is selected.
     * With a zero count it hides that recycler and restores the empty text. With a positive count
     * it only shows the recycler. If no indicator is visible, nothing changes.
     */
    public final void updateDataTabSelected() {
        if (viewTabMisProductos.getVisibility() == View.VISIBLE) {
            if (profile.getClosetProducts() > 0) {
                recyclerViewUserProductsAvailables.setVisibility(View.VISIBLE);
            } else {
                recyclerViewUserProductsAvailables.setVisibility(View.GONE);
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText("Seguro que tienes algo en tu armario\nque otros quieren alquilar");
                textViewTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setText("Subir un artículo");
            }
        } else if (viewTabValoraciones.getVisibility() == View.VISIBLE) {
            if (profile.getRatings() > 0) {
                recyclerViewUserAssessments.setVisibility(View.VISIBLE);
            } else {
                recyclerViewUserAssessments.setVisibility(View.GONE);
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText("No tienes valoraciones");
                textViewTextoVacio.setVisibility(View.VISIBLE);
            }
        } else if (viewTabFavoritos.getVisibility() == View.VISIBLE) {
            if (profile.getFavorites() > 0) {
                recyclerViewUserFavouritesProducts.setVisibility(View.VISIBLE);
            } else {
                recyclerViewUserFavouritesProducts.setVisibility(View.GONE);
                linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setVisibility(View.VISIBLE);
                textViewTextoVacio.setText("Aún no tienes ningún producto favorito.");
                textViewTextoVacioAccion.setVisibility(View.VISIBLE);
                textViewTextoVacioAccion.setText("Date una vuelta por talrinia");
            }
        }
    }

    //----------- EVENTOS DE RETORNO -----------

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the photo picker result is handled. Cancelled results, or results without data,
        // leave the avatar unchanged.
        if (requestCode == Constantes.REQUEST_SELECT_FOTOGRAFY) {
            // La pantalla se ha cerrado con Aceptar.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picked file is decoded, rotated by Utilities.rotateIfNecesary, and
                // compressed to JPEG at quality 100. It is then Base64-encoded with the line
                // breaks removed, because Base64.DEFAULT inserts them. The string is sent as
                // profilebase64, and a successful upload reloads the profile so the new avatar URL
                // is shown.
                String filePathSelected = data.getStringExtra("filePathSelected");
                UserExtra userExtra = new UserExtra();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePathSelected);
                imageBitmap = Utilities.rotateIfNecesary(imageBitmap, filePathSelected);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                userExtra.setProfilebase64(Base64.encodeToString(byteArray, Base64.DEFAULT).replace("\n", ""));
                wsUpdateUserExtraWS("imagen foto de usuario", userExtra);
            }
        }
    }

    //----------- WEBSERVICES -----------

    public void getDataProfileWS(boolean isRecarga) {
        // Fetches the signed-in user's profile. A successful non-null body fills the header,
        // counters and product search, then loads tab data. A 401 opens login, and any other error
        // or failure shows the connection view with a message and records the error.
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getDataProfileSelf().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
                if (response.isSuccessful()) {
                    // A successful response with an empty body leaves profile null and the
                    // connection view still showing.
                    profile = response.body();

                    if (profile != null) {
                        withoutConexionView.setVisibility(View.GONE);

                        coordinatorLayoutContainer.setVisibility(View.VISIBLE);

                        textViewToolbarTitle.setText(profile.getVisualName());

                        textViewUserName.setText(profile.getVisualName());
                        Glide.with(MyApplication.getAppContext())
                                .load(Utilities.getImageToLoad(profile.getAvatarUrl()))
                                .placeholder(R.drawable.ic_avatar_vacio_redondo)
                                .centerCrop()
                                .into(circularImageViewUserPhoto);
                        // A missing or empty avatar URL shows the warning icon and the photo
                        // advice box below.
                        imageViewWarningIcon.setVisibility(profile.getAvatarUrl() == null || profile.getAvatarUrl().isEmpty() ? View.VISIBLE : View.GONE);
                        // A null average counts as zero stars.
                        ratingBarUserRating.setRating(profile.getAssessmentAvg() == null ? 0 : profile.getAssessmentAvg().floatValue());
                        if (profile.getAddress() != null) {
                            textViewUserDirection.setText(profile.getAddress());
                        } else {
                            // Without an address the line is removed entirely when there is also
                            // no avatar. With an avatar it is kept INVISIBLE, so it still takes up
                            // its space in the header.
                            textViewUserDirection.setVisibility(profile.getAvatarUrl() == null || profile.getAvatarUrl().isEmpty() ? View.GONE : View.INVISIBLE);
                        }
                        if (profile.getAvatarUrl() == null || profile.getAvatarUrl().isEmpty()) {
                            linearLayoutWarningPhoto.setVisibility(View.VISIBLE);
                            // The advice text depends on whether the user has products: zero
                            // products gets the trust message, and any products gets the message
                            // about renting more.
                            textViewWarningPhoto.setText(profile.getClosetProducts() == 0
                                    ? "Añadir una foto de perfil dará más confianza a otros usuarios para aceptar tus solicitudes de alquiler o para que soliciten tus prendas"
                                    : "Tus prendas se alquilarán más si te pones una foto de perfil ya que aumentará la confianza de otros usuarios.");
                        } else {
                            linearLayoutWarningPhoto.setVisibility(View.GONE);
                        }

                        textViewTabNumMisProductos.setText(String.valueOf(profile.getClosetProducts()));
                        textViewTabNumValoraciones.setText(String.valueOf(profile.getRatings()));
                        textViewTabNumFavoritos.setText(String.valueOf(profile.getFavorites()));

                        // Own products are always searched by this user's id, newest first. The
                        // same object is used by every later page request and by ProductActivity.
                        productSearchTOMyProducts.setUserId(profile.getUserId());
                        Sort sort = new Sort();
                        sort.setCreatedDate("DESC");
                        productSearchTOMyProducts.setSort(sort);

                        Log.d("TALRINIA-LOG", "getDataProfileWS Success" + isRecarga);

                        // First load simulates a tap on the products tab, which highlights it and
                        // fetches page 0 if the list is empty. On reload the three lists are
                        // refetched together with isRecarga true, so each replaces its contents
                        // instead of appending.
                        if (!isRecarga) {
                            linearLayoutTabMisProductos.performClick();
                        } else {
                            getProductsUserAvailablesWS(true, 0);
                            getAssessmentsWS(true);
                            getProductsUserFavouritesWS(true, 0);
                        }
                        // Runs right after the tab setup so a tab already selected on reload
                        // matches the new counters.
                        updateDataTabSelected();

                        // Solo se comprueba la cuenta bancaria si tiene artículos cargados.
                        if (profile.getClosetProducts() > 0) {
                            // wsGetDataBankAccount also reads profile, which has already been set
                            // at this point.
                            wsGetDataBankAccount();
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // REQUEST_LOGIN is used for the login screen opened on a 401.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    // Se ha producido otro error.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos del perfil. Vuelva a intentarlo más tarde.");

                    coordinatorLayoutContainer.setVisibility(View.GONE);

                    // The whole response is recorded so the status code reaches Crashlytics.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar los datos del perfil. Compruebe su conexión y pulse sobre el logo de Talrinia.");

                coordinatorLayoutContainer.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    public void wsGetDataBankAccount() {
        // Sets imageViewToolbarWarningIcon from the payout account. No external accounts, a null
        // body or a 400 with error code 0 show the warning. Card payments active or pending show
        // it only when the user has products and no address. Any other card payment state shows
        // it. Every exception, including the RuntimeException for other 400 codes, ends in the
        // catch and is recorded.
        Call<StripeCustomAccount> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getStripeAccountConnectInfo();

        call.enqueue(new Callback<StripeCustomAccount>() {
            @Override
            public void onResponse(@NonNull Call<StripeCustomAccount> call, @NonNull Response<StripeCustomAccount> response) {
                try {
                    if (response.isSuccessful()) {
                        StripeCustomAccount stripeCustomAccount = response.body();

                        if (stripeCustomAccount == null ||
                                stripeCustomAccount.getExternalAccounts() == null ||
                                stripeCustomAccount.getExternalAccounts().getData() == null ||
                                stripeCustomAccount.getExternalAccounts().getData().isEmpty()) {
                            imageViewToolbarWarningIcon.setVisibility(View.VISIBLE);
                        } else {
                            if (stripeCustomAccount.getCapabilities().getCardPayments().equals("active") ||
                                    stripeCustomAccount.getCapabilities().getCardPayments().equals("pending")) {
                                // Solo si tiene prendas y no tiene dirección.
                                imageViewToolbarWarningIcon.setVisibility(profile.getClosetProducts() > 0 && profile.getAddress() == null ? View.VISIBLE : View.GONE);
                            } else {
                                imageViewToolbarWarningIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else if (response.code() == 400 && response.errorBody() != null) {
                        // errorBody().string() can throw IOException. The surrounding try sends
                        // that to Crashlytics as well.
                        String errorMessage = response.errorBody().string();
                        ResponseErrorServerPHP responseErrorServerPHP = new GsonBuilder().create().fromJson(errorMessage, ResponseErrorServerPHP.class);

                        // Only code 0 in the server's error JSON is treated as having no account
                        // yet. Other codes are thrown on purpose so the catch records them.
                        if (responseErrorServerPHP.getCode() == 0) {
                            imageViewToolbarWarningIcon.setVisibility(View.VISIBLE);
                        } else {
                            throw new RuntimeException("Error desconocido al obtener la cuenta corriente" + response.code());
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StripeCustomAccount> call, @NonNull Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });

    }

    public void getProductsUserAvailablesWS(boolean isRecarga, int offset) {
        // On reload the page size becomes PRODUCTS_BY_PAGE plus the items already loaded, with
        // offset 0 from onRestart. For example, after scrolling loaded 40 items, the reload asks
        // for one page plus 40, so the list is cleared and refilled to about the same length in
        // one call. Without this, a reload would shrink the list to one page.
        Call<List<Product>> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getProducts(
                new ProductSearch(productSearchTOMyProducts), offset,
                isRecarga ? Constantes.PRODUCTS_BY_PAGE + listUserProducts.size() : Constantes.PRODUCTS_BY_PAGE);
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull Response<List<Product>> response) {
                if (response.isSuccessful()) {
                    List<Product> products = response.body();
                    // An empty or null page changes nothing. The list is not cleared even on
                    // reload, so old items stay when the server now returns none.
                    if (products != null && !products.isEmpty()) {
                        if (isRecarga) {
                            listUserProducts.clear();
                        }
                        listUserProducts.addAll(products);
                        // requireNonNull turns a missing adapter into an exception here; the
                        // adapter is always set in inicializarRecyclersViews before any request
                        // can return.
                        Objects.requireNonNull(recyclerViewUserProductsAvailables.getAdapter()).notifyDataSetChanged();
                    }
                } else {
                    Log.d("TALRINIA-LOG", "Error desconocido " + response.toString());
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable t) {
                Log.d("TALRINIA-LOG", "No se han podido recuperar los productos." + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    public void getAssessmentsWS(boolean isRecarga) {
        // Ratings are requested for profile's user id, so this must not run before profile is set.
        // The list comes back in one call, and reload replaces it.
        Call<List<RentAssessment>> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getAssessments(profile.getUserId());
        call.enqueue(new Callback<List<RentAssessment>>() {
            @Override
            public void onResponse(@NonNull Call<List<RentAssessment>> call, @NonNull Response<List<RentAssessment>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (isRecarga) {
                        listUserAssessment.clear();
                    }
                    listUserAssessment.addAll(response.body());

                    // This checks the list after adding, so a reload that returns nothing while the
                    // ratings tab is selected also ends in the empty text and expands the app bar
                    // so it can be seen.
                    if (listUserAssessment.size() == 0 && viewTabValoraciones.getVisibility() == View.VISIBLE) {
                        linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                        textViewTextoVacio.setText(profile.getVisualName() + " aún no tiene ninguna valoración");
                        textViewTextoVacio.setVisibility(View.VISIBLE);

                        appBarLayout.setExpanded(true);
                    } else {
                        if (recyclerViewUserAssessments.getAdapter() != null) {
                            // The tab counter is rewritten from the loaded list size, so it can
                            // differ from profile.getRatings() set earlier in the header.
                            textViewTabNumValoraciones.setText(String.valueOf(listUserAssessment.size()));
                            recyclerViewUserAssessments.getAdapter().notifyDataSetChanged();
                        }
                    }
                } else {
                    Log.d("TALRINIA-LOG", "Error desconocido " + response.toString());
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<RentAssessment>> call, @NonNull Throwable t) {
                Log.d("TALRINIA-LOG", "No se han podido recuperar las valoraciones." + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    public void getProductsUserFavouritesWS(boolean isRecarga, int offset) {
        // Favourites are queried only with the favourites flag, with no user id or sort. The page
        // size uses the same reload rule as own products, based on the size of the favourites
        // list.
        ProductSearch productSearch = new ProductSearch();
        productSearch.setOnlyUserFavourites(true);
        Call<List<Product>> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getProducts(productSearch, offset,
                isRecarga ? Constantes.PRODUCTS_BY_PAGE + listUserFavouritesProducts.size() : Constantes.PRODUCTS_BY_PAGE);
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(@NonNull Call<List<Product>> call, @NonNull Response<List<Product>> response) {
                if (response.isSuccessful()) {
                    List<Product> products = response.body();
                    // As with own products, an empty page leaves the list untouched, including on
                    // reload.
                    if (products != null && products.size() > 0) {
                        if (isRecarga) {
                            listUserFavouritesProducts.clear();
                        }
                        listUserFavouritesProducts.addAll(products);

                        if (recyclerViewUserFavouritesProducts.getAdapter() != null) {
                            recyclerViewUserFavouritesProducts.getAdapter().notifyDataSetChanged();
                        }
                    }
                } else {
                    Log.d("TALRINIA-LOG", "Error desconocido " + response.toString());
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Product>> call, @NonNull Throwable t) {
                Log.d("TALRINIA-LOG", "No se han podido recuperar los productos favoritos." + t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Uploads changed user data and reports the change as an edit_profile event named after
     * campoCambiado. Success reloads the profile with isRecarga true. Any unsuccessful response
     * goes through the catch or the failure callback, which show a message and record the error.
     */
    public void wsUpdateUserExtraWS(String campoCambiado, UserExtra userExtra) {
        Call<UserExtra> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).updateUserExtra(userExtra);
        call.enqueue(new Callback<UserExtra>() {
            @Override
            public void onResponse(@NonNull Call<UserExtra> call, @NonNull Response<UserExtra> response) {
                // Runs before the result is checked, so the loading state is cleared on every
                // response, successful or not.
                hideLoading();
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        registerFirebaseEventClick(EditProfileActivity.class.getSimpleName(), campoCambiado, response.body(), "edit_profile");
                        getDataProfileWS(true);
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        cambiarPantalla(ProfileSelfActivity.class, TypeEntry.NONE, false, 0, null, false);
                    } else {
                        throw new RuntimeException("Error desconocido al actualizar los datos del usuario" + response.code());
                    }

                } catch (Exception e) {
                    mostrarMensaje("TALRINIA", "No se han podido actualizar los datos. Inténtelo de nuevo en unos minutos o pongase en contacto con Talrinia.");

                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserExtra> call, @NonNull Throwable t) {
                hideLoading();

                mostrarMensaje("TALRINIA", "No se han podido actualizar los datos. Compruebe su conexión a internet y vuelva a intentarlo");

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    public final void wsSwapLikeFromProductId(Product product) {
        // Toggles the like on the server and, on success, removes the product from the favourites
        // list. This relies on Product equality, because product is the instance from whichever
        // grid was tapped. When it is not in the favourites list, indexOf gives -1, and only the
        // counter and empty-state refresh run.
        Call<Product> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).swapLikeFromProductId(product.getId());
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull Response<Product> response) {
                if (response.isSuccessful()) {
                    Product productResponse = response.body();

                    registerFirebaseEventClick(ProfileSelfActivity.class.getSimpleName(), "icon heart", productResponse, "swap_like_product");

                    // The index is taken before removal so the adapter can be told which row went
                    // away.
                    int productPosition = listUserFavouritesProducts.indexOf(product);
                    listUserFavouritesProducts.remove(product);

                    if (productPosition >= 0 && recyclerViewUserFavouritesProducts.getAdapter() != null) {
                        // When the adapter has a header row, item positions are shifted by one.
                        // For example, list index 3 with a header is adapter row 4.
                        recyclerViewUserFavouritesProducts.getAdapter().notifyItemRemoved(productPosition + (((ProductAdapter) recyclerViewUserFavouritesProducts.getAdapter()).isHeader() ? 1 : 0));
                    }

                    // The counter becomes the loaded favourites count, not the server total, so it
                    // drops by one for each successful removal.
                    textViewTabNumFavoritos.setText(String.valueOf(listUserFavouritesProducts.size()));

                    // Only when favourites is the visible tab is the layout redrawn, so a heart
                    // tap on the products tab does not switch tabs. Emptying the list shows the
                    // favourites empty text with its action.
                    if (viewTabFavoritos.getVisibility() == View.VISIBLE) {
                        hideRecyclersViewsAndEmptyText();
                        if (listUserFavouritesProducts.size() > 0) {
                            recyclerViewUserFavouritesProducts.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutTextoVacio.setVisibility(View.VISIBLE);
                            textViewTextoVacio.setText("Aún no tienes ningún producto favorito.");
                            textViewTextoVacio.setVisibility(View.VISIBLE);
                            textViewTextoVacioAccion.setVisibility(View.VISIBLE);
                            textViewTextoVacioAccion.setText("Date una vuelta por talrinia");
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // The 401 path opens login without a request code, unlike the other 401 paths,
                    // which pass REQUEST_LOGIN.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);

                    hideLoadingLikeAndUpdateRecyclerView(product);
                } else {
                    // The message wording depends on product.getFavorite(): true means the user
                    // tried to remove the favourite.
                    mostrarMensaje("Talrinia", "No ha sido posible " + (product.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");

                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response));

                    hideLoadingLikeAndUpdateRecyclerView(product);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                mostrarMensaje("Talrinia", "No ha sido posible " + (product.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");

                FirebaseCrashlytics.getInstance().recordException(t);

                // Every failure path ends here so the row's loading indicator stops spinning.
                hideLoadingLikeAndUpdateRecyclerView(product);
            }
        });
    }

    /**
     * Finds the equal product in the favourites list, clears its loading flag and redraws its row,
     * shifted by one when the adapter has a header. Products not in the favourites list are left
     * alone.
     */
    public void hideLoadingLikeAndUpdateRecyclerView(Product product) {
        if (listUserFavouritesProducts.contains(product)) {
            listUserFavouritesProducts.get(listUserFavouritesProducts.indexOf(product)).setLoadingSwapLikeProduct(false);

            Objects.requireNonNull(recyclerViewUserFavouritesProducts.getAdapter()).notifyItemChanged(listUserFavouritesProducts.indexOf(product) + (((ProductAdapter) recyclerViewUserFavouritesProducts.getAdapter()).isHeader() ? 1 : 0));
        }
    }

    //----------- COMMONS -----------

    public final void hideRecyclersViewsAndEmptyText() {
        // Hides every content view so the tab listener that runs next can show only its own
        // recycler or empty text.
        recyclerViewUserProductsAvailables.setVisibility(View.GONE);
        recyclerViewUserAssessments.setVisibility(View.GONE);
        recyclerViewUserFavouritesProducts.setVisibility(View.GONE);
        linearLayoutTextoVacio.setVisibility(View.GONE);
        textViewTextoVacio.setVisibility(View.GONE);
        textViewTextoVacioAccion.setVisibility(View.GONE);
    }

    public final void putTabsDeselected() {
        // Greys every tab label and makes every indicator INVISIBLE, which clears the selected-tab
        // state until the caller marks its own tab.
        textViewTabNumMisProductos.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        textViewTabMisProductos.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        viewTabMisProductos.setVisibility(View.INVISIBLE);

        textViewTabNumValoraciones.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        textViewTabValoraciones.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        viewTabValoraciones.setVisibility(View.INVISIBLE);

        textViewTabNumFavoritos.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        textViewTabFavoritos.setTextColor(ContextCompat.getColor(getActivity(), R.color.gris_9e9e9e));
        viewTabFavoritos.setVisibility(View.INVISIBLE);
    }

    /**
     * Collects the product ids in list order. An empty list gives an empty ArrayList, which the
     * product-click callback casts and passes on.
     */
    private List<Long> getIdsListProducts(List<Product> products) {
        List<Long> listIdsProducts = new ArrayList<>();
        for (Product product : products) {
            listIdsProducts.add(product.getId());
        }
        return listIdsProducts;
    }
}
