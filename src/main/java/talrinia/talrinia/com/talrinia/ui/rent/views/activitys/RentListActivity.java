/*
 * Shows the rents returned by the server, split into an active list and a finalized list, each in
 * its own RecyclerView. onCreate binds the views, then loadEvents builds the click callback, and
 * loadViews passes that callback and the two shared lists to one RentListAdapter per RecyclerView.
 * Each onResume registers a receiver for eight rent-status actions and, if an access token exists,
 * calls wsGetListRents; onPause unregisters the receiver. wsGetListRents empties the lists, and
 * its response handler refills them in place, newest first, and switches between the empty-state,
 * error and content views. A 401 response clears both tokens and opens the login screen.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.BroadcastReceiverScreenPriority;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddProductActivity;
import talrinia.talrinia.com.talrinia.ui.comun.DrawerActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentDetailActivity;
import talrinia.talrinia.com.talrinia.ui.rent.adapters.RentListAdapter;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen listing rents, with a side drawer. All list data lives in the three final ArrayLists,
 * which the adapters read directly.
 */
public class RentListActivity extends DrawerActivity {

    /**
     * Its pull gesture is disabled in loadEvents. The layout is only used to show or hide the
     * content, and wsGetListRents resets its spinner.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    public ImageView imageViewToolbarMenu;
    public WithoutConexionView withoutConexionView;
    public LinearLayout linearLayoutWithoutRentsActive;
    public RecyclerView recyclerViewRentsActive;
    public RecyclerView recyclerViewRentsFinalized;
    public TextView textViewPublishProduct;
    public TextView textViewDiscoverProducts;
    public TextView textViewRentsFinalized;

    public ICallBackRent callBackRent;

    /**
     * Holds the full server response, sorted newest first. The active and finalized lists are
     * filtered copies of it. All three are final because the adapters keep references to them, so
     * they must be changed in place with clear and addAll, never reassigned.
     */
    public final ArrayList<Rent> arrayListRents = new ArrayList<>();
    public final ArrayList<Rent> arrayListRentsActive = new ArrayList<>();
    public final ArrayList<Rent> arrayListRentsFinalized = new ArrayList<>();

    /**
     * Refreshes the whole list when a rent-related notification arrives while this screen is
     * resumed. It is registered in onResume and unregistered in onPause.
     */
    public final BroadcastReceiverScreenPriority broadcastReceiverScreenPriority = new BroadcastReceiverScreenPriority() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when the action is one of the eight registered in onResume and the
            // extras carry a non-null "notificationRequestRent". The payload is not read further;
            // it only gates the refetch.
            if (intent.getAction() != null && (intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED")) && intent.getExtras() != null && intent.getExtras().getSerializable("notificationRequestRent") != null) {
                Log.d("TALRINIA-LOG", "Nueva petición de alquiler o cambio de estado de alguno de ellos recibido en request rent activity.");

                wsGetListRents();
            }
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED");
        intFilt.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED");

        // For ordered broadcasts, receivers with a higher priority run first, so 2 places this
        // receiver ahead of receivers left at the default priority of 0.
        intFilt.setPriority(2);
        // On API levels above 33 the receiver is registered as not exported. Lower levels use the
        // overload without flags, which the SuppressLint on onResume covers.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiverScreenPriority, intFilt, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiverScreenPriority, intFilt);

        // Without an access token the screen leaves for home instead of fetching. The receiver has
        // already been registered at this point, so the unregister in onPause stays balanced.
        if (Utilities.getAccessToken() == null){
            initHomeActivityFromStart();
        }
        else
            wsGetListRents();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume. Every resume registers again, so skipping
        // this would leak a receiver on each pause and resume cycle.
        unregisterReceiver(broadcastReceiverScreenPriority);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rent_list);

        inicializarDrawerActivity();

        //variables
        imageViewToolbarMenu = findViewById(R.id.imageView_ToolbarMenu);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        linearLayoutWithoutRentsActive = findViewById(R.id.linearLayout_WithoutRentsActive);
        textViewPublishProduct = findViewById(R.id.textView_PublishProduct);
        textViewDiscoverProducts = findViewById(R.id.textView_DiscoverProducts);
        recyclerViewRentsActive = findViewById(R.id.recyclerView_RentsActive);
        textViewRentsFinalized = findViewById(R.id.textView_RentsFinalized);
        recyclerViewRentsFinalized = findViewById(R.id.recyclerView_RentsFinalized);

        withoutConexionView = findViewById(R.id.withoutConexionView);

        // loadEvents must run before loadViews, because loadViews passes callBackRent to both
        // adapters. In the reverse order the adapters would receive null.
        loadEvents();
        loadViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void loadEvents(){
        imageViewToolbarMenu.setOnClickListener(v -> openCloseDrawer());

        // Pull-to-refresh stays off. Refreshes come from onResume, from the receiver and from the
        // retry callback of withoutConexionView.
        swipeRefreshLayout.setEnabled(false);

        callBackRent = new ICallBackRent() {
            @Override
            public void callBackProductClicked(Rent rent) {
                // A Product is built from just the rent's product id and name, so the click event
                // can be logged under that product.
                registerFirebaseEventClick("RentListActivity", "vista alquiler", new Product(rent.getProductId(), rent.getProductName()), null);

                Bundle bundle = new Bundle();
                // ProductActivity receives a one-element id list plus the selected id, so it can
                // only show this rent's product.
                ArrayList<Long> listIdProducts = new ArrayList<>();
                listIdProducts.add(rent.getProductId());
                bundle.putSerializable("listIdsProducts", listIdProducts);
                bundle.putSerializable("idProductSelected", rent.getProductId());
                cambiarPantalla(ProductActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
            }

            @Override
            public void callBackRentClicked(Rent rent) {
                // Seven in-progress or closed-early statuses open RentProcessActivity with just
                // the rent id. FINALIZED opens RentDetailActivity instead. Any other status string
                // does nothing on click.
                if (rent.getStatus().equals(StatusRent.CANCELED.name()) || rent.getStatus().equals(StatusRent.REJECTED.name()) || rent.getStatus().equals(StatusRent.REQUEST.name()) || rent.getStatus().equals(StatusRent.ACCEPTED.name()) || rent.getStatus().equals(StatusRent.PAYMENT_REQUEST.name()) || rent.getStatus().equals(StatusRent.DELIVERED.name()) || rent.getStatus().equals(StatusRent.RETURNED.name())) {
                    registerFirebaseEventClick(RentListActivity.class.getSimpleName(), "vista alquiler", rent, "access_process_rent");

                    Bundle bundle = new Bundle();
                    bundle.putLong("idRent", rent.getId());
                    cambiarPantalla(RentProcessActivity.class, TypeEntry.NONE, false, 0, bundle, false);
                }
                else if (rent.getStatus().equals(StatusRent.FINALIZED.name())){
                    registerFirebaseEventClick(RentListActivity.class.getSimpleName(), "vista alquiler", rent, "access_detail_rent");

                    Bundle bundle = new Bundle();
                    bundle.putLong("idRent", rent.getId());
                    bundle.putSerializable("typeClose", TypeEntry.LEFT);
                    cambiarPantalla(RentDetailActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
                }
            }
        };

        textViewPublishProduct.setOnClickListener(v -> {
            registerFirebaseEventClick(RentListActivity.class.getSimpleName(), "texto publicar un articulo", null, "access_publish_product");
            cambiarPantalla(AddProductActivity.class, TypeEntry.NONE, false, 0, null, false);
        });

        textViewDiscoverProducts.setOnClickListener(v -> cambiarPantalla(HomeActivity.class, TypeEntry.NONE, true, 0, null, false));

        // The retry action on the no-connection view simply repeats the fetch.
        withoutConexionView.setiCallBackRefresh(this::wsGetListRents);
    }

    public final void loadViews(){
        // Scheme colours are set even though the gesture is disabled. They would only show if
        // setRefreshing(true) were called.
        swipeRefreshLayout.setColorSchemeResources(R.color.rojo_d44f5d, R.color.rojo_d44f5d, R.color.rojo_d44f5d);

        //alquileres activos
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewRentsActive.setLayoutManager(linearLayoutManager);
        // The adapter shares arrayListRentsActive, so the filtered results appear after
        // notifyDataSetChanged in the response handler.
        RentListAdapter recyclerViewAdapterRecibidos = new RentListAdapter(RentListActivity.this, arrayListRentsActive, callBackRent);
        recyclerViewRentsActive.setAdapter(recyclerViewAdapterRecibidos);

        DividerItemDecoration dividerItemDecorationReceivedRequest = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // The drawable is loaded with the application context. requireNonNull throws at setup if
        // the resource cannot be resolved.
        Drawable dividerDrawable = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation);
        dividerItemDecorationReceivedRequest.setDrawable(Objects.requireNonNull(dividerDrawable));
        recyclerViewRentsActive.addItemDecoration(dividerItemDecorationReceivedRequest);

        //peticiones finalizadas
        LinearLayoutManager linearLayoutManagerFinalised = new LinearLayoutManager(getActivity());
        recyclerViewRentsFinalized.setLayoutManager(linearLayoutManagerFinalised);
        RentListAdapter recyclerViewAdapterFinalised = new RentListAdapter(RentListActivity.this, arrayListRentsFinalized, callBackRent);
        recyclerViewRentsFinalized.setAdapter(recyclerViewAdapterFinalised);

        // The same decoration instance, and so the same drawable, is reused for the finalized
        // list.
        recyclerViewRentsFinalized.addItemDecoration(dividerItemDecorationReceivedRequest);
    }

    public final void wsGetListRents(){
        // Before each request the spinner is stopped, withoutConexionView is shown, the content is
        // hidden and the lists are emptied. The content only becomes visible again after a
        // successful response.
        swipeRefreshLayout.setRefreshing(false);

        withoutConexionView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);

        arrayListRents.clear();
        arrayListRentsActive.clear();
        arrayListRentsFinalized.clear();

        Call<List<Rent>> listCall = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getRents();
        listCall.enqueue(new Callback<List<Rent>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(@NonNull Call<List<Rent>> call, @NonNull Response<List<Rent>> response) {
                if (response.isSuccessful()) {
                    // The lists are cleared again because several fetches can overlap (onResume,
                    // broadcasts, retry). Clearing here makes each response replace the data
                    // instead of appending a duplicate set.
                    arrayListRents.clear();
                    arrayListRentsActive.clear();
                    arrayListRentsFinalized.clear();
                    arrayListRents.addAll(response.body());

                    // A fixed fallback instant, parsed once per response, that stands in for a
                    // missing last-modified date.
                    ZonedDateTime oldestDate = ZonedDateTime.parse("1970-01-01T00:00:00+01:00[Europe/Paris]");
                    // Sorts newest first by comparing o2 to o1. If o1 was modified later than o2,
                    // the comparison returns a negative value and o1 comes first. Rents with no
                    // date take the fallback, so they end up after every dated rent.
                    arrayListRents.sort((o1, o2) -> {
                        ZonedDateTime zonedDateTimeO1 = o1.getLastModifiedDate() != null ? o1.getLastModifiedDate() : oldestDate;
                        ZonedDateTime zonedDateTimeO2 = o2.getLastModifiedDate() != null ? o2.getLastModifiedDate() : oldestDate;
                        return zonedDateTimeO2.compareTo(zonedDateTimeO1);
                    });

                    // && binds tighter than ||, so this keeps REQUEST, ACCEPTED, PAYMENT_REQUEST
                    // and DELIVERED unconditionally, and keeps RETURNED only while it has not been
                    // valued. For example, a RETURNED rent with isHasBeenValued false is active,
                    // and with true it goes to the finalized list.
                    arrayListRentsActive.addAll(arrayListRents.stream().filter(t -> (t.getStatus().equals(StatusRent.REQUEST.name()) || t.getStatus().equals(StatusRent.ACCEPTED.name()) || t.getStatus().equals(StatusRent.PAYMENT_REQUEST.name()) || t.getStatus().equals(StatusRent.DELIVERED.name()) || t.getStatus().equals(StatusRent.RETURNED.name()) && !t.isHasBeenValued()))
                            .collect(Collectors.toList()));
                    // With no active rents, the empty-state layout replaces the active list. It
                    // also offers the publish and discover links wired in loadEvents.
                    if (arrayListRentsActive.isEmpty()){
                        linearLayoutWithoutRentsActive.setVisibility(View.VISIBLE);
                        recyclerViewRentsActive.setVisibility(View.GONE);
                    }
                    else{
                        linearLayoutWithoutRentsActive.setVisibility(View.GONE);
                        recyclerViewRentsActive.setVisibility(View.VISIBLE);
                        Objects.requireNonNull(recyclerViewRentsActive.getAdapter()).notifyDataSetChanged();
                    }

                    // Mirrors the active filter. REJECTED, CANCELED and FINALIZED always match,
                    // and RETURNED matches only once valued. Each RETURNED rent therefore lands in
                    // exactly one list, and a status outside both filters appears in neither.
                    arrayListRentsFinalized.addAll(arrayListRents.stream().filter(t -> t.getStatus().equals(StatusRent.REJECTED.name()) || t.getStatus().equals(StatusRent.CANCELED.name()) || t.getStatus().equals(StatusRent.RETURNED.name()) && t.isHasBeenValued() || t.getStatus().equals(StatusRent.FINALIZED.name()))
                            .collect(Collectors.toList()));
                    // The finalized header and list hide together, so an empty section shows no
                    // dangling title.
                    if (arrayListRentsFinalized.isEmpty()){
                        textViewRentsFinalized.setVisibility(View.GONE);
                        recyclerViewRentsFinalized.setVisibility(View.GONE);
                    }
                    else{
                        textViewRentsFinalized.setVisibility(View.VISIBLE);
                        recyclerViewRentsFinalized.setVisibility(View.VISIBLE);
                        Objects.requireNonNull(recyclerViewRentsFinalized.getAdapter()).notifyDataSetChanged();
                    }

                    // The height only matters when the empty-state layout is visible, that is,
                    // when there are no active rents. It fills the screen when the finalized list
                    // is also empty, and otherwise wraps its content to leave room for the
                    // finalized section below.
                    linearLayoutWithoutRentsActive.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, arrayListRentsActive.isEmpty() && arrayListRentsFinalized.isEmpty() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Only a successful response hides the view shown at the start of
                    // wsGetListRents and reveals the content.
                    withoutConexionView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                else {
                	// A 401 is taken as an expired session. Both tokens are cleared, so the next
                	// onResume without a new login takes the no-token path, and the login screen
                	// is opened with the REQUEST_LOGIN request code.
                	if (response.code() == 401){
                        Utilities.putAccessToken(null);
                        Utilities.putRefreshToken(null);

                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    }
                    else {
                        // For any other error status, the error text replaces the content, and the
                        // status code is sent to Crashlytics as a non-fatal exception.
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion("No se han podido recuperar los alquileres.\n\n Por favor, intentelo más tarde y si el problema persiste contacte con atencionalcliente@empresa.example.");

                        swipeRefreshLayout.setVisibility(View.GONE);

                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Rent>> call, @NonNull Throwable t) {
                // Called when the request could not be completed, for example on a network error
                // or when the body cannot be converted. The connection message is shown with the
                // content hidden, and the throwable itself is recorded.
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar los alquileres. \n\nRevise su conexión a internet.");

                swipeRefreshLayout.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
