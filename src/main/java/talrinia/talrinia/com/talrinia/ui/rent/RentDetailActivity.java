/*
 * Shows one rental fetched from the server by id, and lets the user share an image of it or open
 * help screens. onCreate binds the views, reads the exit entry type and rental id from the extras,
 * wires the listeners, hides the content behind the connection view, and only when an id arrived
 * starts wsGetRent. A successful response stores the body in the rent field and calls
 * showDataRent, which fills every section. The share handler later reads that same field and the
 * drawn layout. HTTP errors other than 401, and network failures, keep the content hidden and show
 * a message whose retry repeats the request.
 */
package talrinia.talrinia.com.talrinia.ui.rent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.DetailProductView;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.ui.rent.views.views.DetailRentView;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.SquareImageView;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Callback;
import retrofit2.Response;

public class RentDetailActivity extends BaseActivity {
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarShare;
    public NestedScrollView nestedScrollViewContainer;
    public LinearLayout linearLayoutNestedScrollView;
    public TextView textViewNameProduct;
    public TextView textViewPrice;
    public SquareImageView imageViewImageProduct;
    public DetailProductView detailProductView;
    public DetailRentView detailRentViewPriceXDays;
    public DetailRentView detailRentViewComissionTotalTalrinia;
    public DetailRentView detailRentViewProfitRent;
    public DetailRentView detailRentViewBailPending;
    public DetailRentView detailRentViewBailCharge;
    public DetailRentView detailRentViewBailReturn;
    public TextView textViewReference;
    public TextView textViewPickUp;
    public TextView textViewReturn;

    public WithoutConexionView withoutConexionView;

    /**
     * Entry type handed to the base class when leaving. It falls back to NONE when the extras lack
     * it, and stays null when the intent carries no extras at all.
     */
    public TypeEntry typeClose;
    /**
     * Null when no id was passed. In that case no request is made and the retry callback does
     * nothing.
     */
    public Long idRent;
    /**
     * Null until the first successful response. showDataRent and the share listener both read it.
     */
    public Rent rent;

    @Override
    public void onBackPressed(){
        // Leaves through the base class with the entry type read from the extras, so the back
        // arrow and the system back key close the screen the same way.
        finishActivityWithBackTypeEntry(typeClose);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_detail);
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarShare = findViewById(R.id.imageView_ToolbarShare);
        nestedScrollViewContainer = findViewById(R.id.nestedScrollView_Container);
        linearLayoutNestedScrollView = findViewById(R.id.linearLayout_NestedScrollView);
        textViewNameProduct = findViewById(R.id.textView_NameProduct);
        textViewPrice = findViewById(R.id.textView_Price);
        imageViewImageProduct = findViewById(R.id.imageView_ImageProduct);
        detailProductView = findViewById(R.id.detailProductView);
        detailRentViewPriceXDays = findViewById(R.id.detailRentView_PriceXDays);
        detailRentViewComissionTotalTalrinia = findViewById(R.id.detailRentView_ComissionTotalTalrinia);
        detailRentViewProfitRent = findViewById(R.id.detailRentView_ProfitRent);
        detailRentViewBailPending = findViewById(R.id.detailRentView_BailPending);
        detailRentViewBailCharge = findViewById(R.id.detailRentView_BailCharge);
        detailRentViewBailReturn = findViewById(R.id.detailRentView_BailReturn);
        textViewReference = findViewById(R.id.textView_Reference);
        textViewPickUp = findViewById(R.id.textView_PickUp);
        textViewReturn = findViewById(R.id.textView_Return);
        withoutConexionView = findViewById(R.id.withoutConexionView);

        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            typeClose = bundle.containsKey("typeClose")?(TypeEntry)bundle.getSerializable("typeClose"):TypeEntry.NONE;
            // containsKey is needed because getLong returns 0 for a missing key; without the
            // check, "no id" would become a request for id 0.
            idRent = bundle.containsKey("idRent")?bundle.getLong("idRent"):null;
        }

        // Listeners are attached before the views are put in their initial state, and the request
        // starts last, so the retry and help callbacks exist before any response can arrive.
        events();
        ponerVistasEnEstadoInicial();
        if (idRent != null)
            wsGetRent(idRent);
    }

    public final void events(){
        // Retry repeats the same request with the id read in onCreate, when one came in.
        withoutConexionView.setiCallBackRefresh(() -> { if (idRent != null) wsGetRent(idRent); });

        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());
        // Logs the click with the current rent attached, then draws and shares the content.
        imageViewToolbarShare.setOnClickListener(v -> {
            registerFirebaseEventClick(RentDetailActivity.class.getSimpleName(), "icono compartir", rent, "share_rent");
            shareDetailRent();
        });

        // Each help entry logs its own label and opens HelpActivity with a HelpScreen value in the
        // bundle. The price row and the three bail rows all open the price and bail help.
        detailRentViewPriceXDays.setiCallBackHelpClicked(() -> {
            registerFirebaseEventClick(RentDetailActivity.class.getSimpleName(), "icon help alquiler 4 días", null, "access_help");
            Bundle bundle = new Bundle();
            bundle.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA);
            cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });

        // This row opens the income and payments help through a plain click listener on the whole
        // view, not through the help-icon callback the other rows use.
        detailRentViewComissionTotalTalrinia.setOnClickListener(v -> {
            registerFirebaseEventClick(RentDetailActivity.class.getSimpleName(), "icon help gastos de servicio", null, "access_help");
            Bundle bundle = new Bundle();
            bundle.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_INGRESOS_Y_PAGOS);
            cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });

        detailRentViewBailPending.setiCallBackHelpClicked(() -> {
            registerFirebaseEventClick(RentDetailActivity.class.getSimpleName(), "icon help fianza", null, "access_help");
            Bundle bundle = new Bundle();
            bundle.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA);
            cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });

        detailRentViewBailCharge.setiCallBackHelpClicked(() -> {
            registerFirebaseEventClick(RentDetailActivity.class.getSimpleName(), "icon help fianza charge", null, "access_help");
            Bundle bundle = new Bundle();
            bundle.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA);
            cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });

        detailRentViewBailReturn.setiCallBackHelpClicked(() -> {
            registerFirebaseEventClick(RentDetailActivity.class.getSimpleName(), "icon help fianza return", null, "access_help");
            Bundle bundle = new Bundle();
            bundle.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA);
            cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });
    }

    /**
     * Starts with the connection view shown and the scroll content gone, so nothing unfilled is
     * visible before data arrives.
     */
    public final void ponerVistasEnEstadoInicial(){
        withoutConexionView.setVisibility(View.VISIBLE);
        nestedScrollViewContainer.setVisibility(View.GONE);
    }

    /**
     * Needs rent to be non-null. It swaps which container is visible, then fills the fields. Rows
     * branch on isMine: the owner sees benefit, service cost and pending bail, and the other party
     * sees only the total price.
     */
    public void showDataRent(){
        withoutConexionView.setVisibility(View.GONE);
        nestedScrollViewContainer.setVisibility(View.VISIBLE);

        textViewNameProduct.setText(rent.getProductName());
        // For an owner with a benefit of 12.5, the text is "Beneficio ", then the formatted 12.5,
        // then "€". Otherwise the text is the formatted total price for the rented days.
        textViewPrice.setText(rent.isMine()?"Beneficio "+Utilities.formatDouble(rent.getRentBenefit())+"€":Utilities.formatDouble(rent.getTotalPriceXNumDays())+"€");

        // The image is loaded with the application context, not this activity. The same
        // empty-avatar drawable serves as both the placeholder and the error image.
        Glide.with(MyApplication.getAppContext())
            .load(Utilities.getImageToLoad(rent.getProductImage()))
            .error(R.drawable.ic_avatar_vacio)
            .placeholder(R.drawable.ic_avatar_vacio)
            .into(imageViewImageProduct);

        //ProductView
        Product product = new Product();
        // A throwaway Product is built only to pass the rental's fields and description to
        // DetailProductView.
        product.setFieldsWithDatas(rent.getFieldsWithDatas());
        product.setDescription(rent.getProductDescription());
        detailProductView.setProduct(product);

        detailRentViewPriceXDays.setTextValue(Utilities.formatDouble(rent.getTotalPriceXNumDays())+"€");
        // The owner sees this row in grey on both texts. The other party sees a dark description
        // and a red value.
        detailRentViewPriceXDays.setColorTextDescription(ContextCompat.getColor(getActivity(), rent.isMine()?R.color.gris_757575:R.color.negro_424242));
        detailRentViewPriceXDays.setColorTextValue(ContextCompat.getColor(getActivity(), rent.isMine()?R.color.gris_757575:R.color.rojo_d85f6c));

        if (rent.isMine()){
            // The service cost is negated so it reads as a deduction: 3.0 is shown as the
            // formatted -3.0 followed by "€".
            detailRentViewComissionTotalTalrinia.setTextValue(Utilities.formatDouble(rent.getServiceCost()*-1d)+"€");
        }else{
            detailRentViewComissionTotalTalrinia.setVisibility(View.GONE);
        }

        if (rent.isMine()){
            detailRentViewProfitRent.setTextValue(Utilities.formatDouble(rent.getRentBenefit())+"€");
        }else{
            detailRentViewProfitRent.setVisibility(View.GONE);
        }

        if (rent.isMine()){
            detailRentViewBailPending.setTextValue(Utilities.formatDouble(rent.getPriceBail())+"€");
        }else{
            detailRentViewBailPending.setVisibility(View.GONE);
        }

        // The charge and return bail rows are always hidden by this method, whatever the status or
        // owner.
        detailRentViewBailCharge.setVisibility(View.GONE);
        detailRentViewBailReturn.setVisibility(View.GONE);

        // The reference is the id with a prefix, for example id 42 gives "Talrinia-42".
        textViewReference.setText("Talrinia-"+rent.getId());
        // The status string is compared with enum names. Any status other than DELIVERED, RETURNED
        // or FINALIZED leaves the pick-up and return texts as the layout sets them.
        if (rent.getStatus().equals(StatusRent.DELIVERED.name())) {
            // The delivery timestamp is moved to the device's time zone before formatting, and is
            // shown as a date with slashes and then a 24-hour time.
            textViewPickUp.setText("Entregado el "+rent.getDateDeliveryCodeInserted().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))+" a las "+rent.getDateDeliveryCodeInserted().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm")));
            textViewReturn.setTextColor(ContextCompat.getColor(getActivity(), R.color.rojo_d85f6c));
            // The due date is the delivery timestamp plus 4 days, formatted in the timestamp's own
            // zone with dashes. For example, a delivery on day 10 shows day 14 after "PENDIENTE ".
            textViewReturn.setText("PENDIENTE "+rent.getDateDeliveryCodeInserted().plusDays(4).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        }else if (rent.getStatus().equals(StatusRent.RETURNED.name()) || rent.getStatus().equals(StatusRent.FINALIZED.name())) {
            // Returned and finalized rentals both show the actual delivery and collection moments,
            // each converted to the device zone.
            textViewPickUp.setText("Entregado el "+rent.getDateDeliveryCodeInserted().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))+" a las "+rent.getDateDeliveryCodeInserted().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm")));
            textViewReturn.setText("Recogido el "+rent.getDateReturnCodeInserted().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))+" a las "+rent.getDateReturnCodeInserted().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm")));
        }
    }

    /**
     * Draws the inner LinearLayout, which holds the whole scrollable content and not just the
     * visible part, into an ARGB bitmap of its current size. If the layout has zero width or
     * height, createBitmap throws and the catch block below handles it.
     */
    public final void shareDetailRent(){
        try{
            Bitmap bm = Bitmap.createBitmap(linearLayoutNestedScrollView.getWidth(),linearLayoutNestedScrollView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bm);
            linearLayoutNestedScrollView.draw(bigCanvas);
            // Always writes to the same cache file name, so each share replaces the previous
            // image.
            FileOutputStream out = new FileOutputStream(getCacheDir()+"/detailrent.jpeg");
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            File file = new File(getCacheDir(), "detailrent.jpeg");
            // The authority string must match a FileProvider declared for the app, and the cache
            // directory must be among its configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getActivity(), "talrinia.talrinia.com.talrinia.fileprovider", file);
            Intent intentShare = new Intent();
            // The read grant lets the receiving app open the content URI, since it cannot read
            // this app's cache directory directly.
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShare.setAction(Intent.ACTION_SEND);
            intentShare.putExtra(Intent.EXTRA_TEXT, "Detalle de alquiler: "+rent.getProductName());
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            intentShare.setType("image/*");
            startActivity(intentShare);
        }catch(Exception ex){
            // Any failure from drawing, writing or starting the chooser is recorded in Crashlytics
            // and shown to the user as a dialog.
            FirebaseCrashlytics.getInstance().recordException(ex);
            mostrarMensaje("Talrinia", "Se ha producido un error al compartir el detalle del alquiler.");
        }
    }

    /**
     * Enqueues the request asynchronously, and Retrofit on Android delivers the callbacks on the
     * main thread, so they can touch views directly. A successful response fills the screen, 401
     * opens the login flow, and anything else shows the error state.
     */
    public final void wsGetRent(long idRent) {
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        retrofit2.Call<Rent> call = apiService.getRent(idRent);
        call.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<Rent> call, @NonNull Response<Rent> response) {
                if (response.isSuccessful()) {
                    rent = response.body();
                    showDataRent();
                }else if (response.code() == 401) {  //401 UNAUTHORIZED
                    // Opens the login screen with the REQUEST_LOGIN request code and leaves this
                    // screen's views in their current state.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    // For non-401 HTTP errors, the message is shown in the connection view, whose
                    // retry calls wsGetRent again, and the response description is sent to
                    // Crashlytics.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los detalles de alquiler. Vuelva a intentarlo más tarde.");
                    nestedScrollViewContainer.setVisibility(View.GONE);

                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido "+response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<Rent> call, @NonNull Throwable t) {
                // A transport failure, with no HTTP response at all, gets its own message and
                // records the throwable itself.
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar los detalles del alquiler. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                nestedScrollViewContainer.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

}
