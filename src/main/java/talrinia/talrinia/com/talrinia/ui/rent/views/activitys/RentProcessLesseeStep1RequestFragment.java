/*
 * Shows the lessee's first rental step, while the request waits for the owner, and lets the lessee
 * cancel it. newInstance stores the Rent in the arguments bundle. onCreateView binds the views,
 * reads that Rent back, wires the click handlers in loadEvents and then fills the views in
 * loadViews, which uses the span loadEvents creates. Toolbar, chat and free-shipping taps go to
 * the activity's process callback. The cancel button calls wsCancelRequestRent, which shows a
 * loading dialog, posts the cancellation through Retrofit and, on success, hands the returned Rent
 * to the activity and asks it to reload. Every handler casts requireActivity() to
 * RentProcessActivity, so the fragment must be hosted there.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: fragmento para el proceso de alquiler del arrendatario
 * Calling Classes: framento del RentProcessActivity
 *
 */
@SuppressLint("SetTextI18n")
public class RentProcessLesseeStep1RequestFragment extends Fragment { //Fragment

    //Views & Inflater
    public ImageView imageViewToolbarBack;
    /**
     * Views are looked up once in onCreateView, and loadEvents and loadViews use them afterwards,
     * so both must run after that binding.
     */
    public ImageView imageViewToolbarHelp;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;
    public TextView textViewMainText;
    public ImageView circularImageViewOwnerPhoto;
    public Button buttonCancelRequest;
    public TextView textViewOpenChat;

    //Methods & Functions
    public ClickableSpan clickableSpanFreeShipping;

    //Params
    public Rent rent;

    /**
     * Description: metodo para crear una nueva instancia del fragmento
     * @param rent el alquiler
     * @return la nueva instancia del fragmento
     */
    public static RentProcessLesseeStep1RequestFragment newInstance(Rent rent) {
        // The Rent goes into the arguments under the key "rent", which onCreateView reads back.
        // The arguments bundle is kept when the fragment is recreated, which a constructor
        // argument would not be.
        RentProcessLesseeStep1RequestFragment fragment = new RentProcessLesseeStep1RequestFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * rent is only assigned when arguments exist, and loadViews reads it straight away, so the
     * fragment should be created through newInstance. loadEvents must run before loadViews because
     * loadViews attaches clickableSpanFreeShipping, which loadEvents creates.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_rent_process_lessee_step1_request,viewGroup,false);

        //Views
        imageViewToolbarBack = rootView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp = rootView.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage = rootView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = rootView.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = rootView.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText = rootView.findViewById(R.id.textView_MainText);
        circularImageViewOwnerPhoto = rootView.findViewById(R.id.circularImageView_OwnerPhoto);
        buttonCancelRequest = rootView.findViewById(R.id.button_CancelRequest);
        textViewOpenChat = rootView.findViewById(R.id.textView_OpenChat);

        //Params
        if (getArguments() != null) {
            // The key must match the one newInstance used; if it doesn't, rent stays null.
            rent = (Rent) getArguments().getSerializable("rent");
        }

        //Events
        loadEvents();

        //Data
        loadViews();

        //Return
        return rootView;
    }

    /**
     * Description: metodo para manejar eventos en las vistas
     */
    public final void loadEvents() {
        //TOOLBAR
        //Atras
        imageViewToolbarBack.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar());
        //Ayuda
        imageViewToolbarHelp.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        //CLICKABLE SPAN ENVIOS GRATIS
        clickableSpanFreeShipping = new ClickableSpan() {
            // The activity is looked up at tap time with requireActivity, so the span only works
            // while the fragment is attached. loadViews attaches it over the free-shipping words.
            @Override
            public void onClick(@NonNull View tv) {
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickFreeShipping();
            }
        };

        //BUTTON CANCELAR SOLICITUD
        buttonCancelRequest.setOnClickListener(v ->
                wsCancelRequestRent());

        //TEXTVIEW ABRIR CHAT
        textViewOpenChat.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickOpenChat());
    }

    /**
     * Description: metodo para establecer datos en las vistas
     */
    public final void loadViews() {
        //IMAGEN PRODUCTO
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);

        //NOMBRE PRODUCTO
        textViewProductName.setText(rent.getProductName());

        //TEXTVIEW ESTADO PEDIDO Y PRECIO TOTAL
        textViewStatusAndTotalPrice.setText(getString(R.string.rent_process_lessee_step1_status_price,
                rent.getTotalPriceXNumDays().intValue() + "€"));

        //TEXTVIEW TEXTO PRINCIPAL CON CLICKABLESPAN
        //El nombre del propietario se escapa para que no pueda inyectar HTML
        SpannableStringBuilder span = new SpannableStringBuilder(
                HtmlCompat.fromHtml(
                        "¡Alquiler solicitado! Te avisaremos cuando <b>" + TextUtils.htmlEncode(String.valueOf(rent.getOwner().getName())) + "</b> acepte tu solicitud."
                        + "<br/><br/>"
                        + "¡Y recuerda \uD83C\uDF81 <font color=#B97F0E>Envíos gratis</font> de ida y vuelta, nosotros te lo pagamos!",
                        HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The range is found in the plain text left after HTML parsing, so the removed tags don't
        // shift it. For example, if the words start at index 120, the span covers 120 to 133,
        // since the phrase has 13 characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        span.setSpan(clickableSpanFreeShipping,
                span.toString().indexOf("Envíos gratis"),
                span.toString().indexOf("Envíos gratis") + "Envíos gratis".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A color span is set over the same range as the clickable one, with the same color as the
        // font tag in the markup.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#B97F0E")),
                span.toString().indexOf("Envíos gratis"),
                span.toString().indexOf("Envíos gratis") + "Envíos gratis".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewMainText.setText(span);
        // Without LinkMovementMethod the TextView doesn't pass taps to its ClickableSpan, so the
        // free-shipping words would not react.
        textViewMainText.setMovementMethod(LinkMovementMethod.getInstance());

        //CIRCULAR IMAGEVIEW FOTO PERFIL PROPIETARIO
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewOwnerPhoto);

        //TEXTVIEW ABRIR CHAT
        textViewOpenChat.setText("CHAT CON " + rent.getOwner().getName());
    }

    /**
     * Description: metodo que se conecta al servicio ws de cancelar alquiler
     * Calling Methods: evento click del boton cancelar solicitud
     */
    public final void wsCancelRequestRent() {
        ((RentProcessActivity) requireActivity()).showLoading("Por favor, espere...", 30000);
        // The call runs asynchronously. While the fragment is attached, each callback hides the
        // loading shown above before anything else, so it never stays open after a result or a
        // failure.
        APIInterfacePHP apiInterfacePHP = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // The request carries only the rent id, and the reply is parsed into a Rent.
        Call<Rent> call = apiInterfacePHP.cancelOrRejectRequestRent(rent.getId());
        // enqueue returns at once, and Retrofit delivers the callbacks on Android's main thread,
        // which is why they can touch the activity and its views.
        call.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call2, @NonNull Response<Rent> response) {
                // If the fragment was detached before the reply, getActivity is null and
                // requireActivity would throw IllegalStateException, so the callback returns early
                // and does nothing else.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                try {
                    // Any 2xx status counts as success. setRent runs first, so the activity holds
                    // the returned rent before the event, the toast and reloadRentViews.
                    if (response.isSuccessful()) {
                        //Obtenemos el alquiler
                        ((RentProcessActivity) requireActivity()).setRent(response.body());

                        //FIREBASE EVENT
                        ((RentProcessActivity) requireActivity())
                                .registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(),
                                        "boton cancelar solicitud", rent,
                                        "rent_cancel");

                        //Mostramos mensaje
                        ((RentProcessActivity) requireActivity()).mostrarMensajeToastAUsuario(
                                "La solicitud de alquiler ha sido cancelada correctamente");

                        //Actualizamos pantalla del fragmento
                        ((RentProcessActivity) requireActivity()).reloadRentViews();
                    } else if (response.code() == 401) {
                        //Sesion no autorizada: volvemos a la pantalla de login
                        ((RentProcessActivity) requireActivity()).cambiarPantalla(
                                LoginTypeActivity.class,
                                TypeEntry.NONE,
                                false,
                                4,
                                null,
                                false);
                    } else {
                        // Any other status becomes an exception thrown inside the try, so it
                        // reaches the catch below. A 500 with body "oops" records "...Response:
                        // 500 Error body: oops" and shows the generic dialog. Reading errorBody
                        // can itself throw IOException, which the same catch handles.
                        throw new Exception("Se ha producido un error al cancelar la solicitud de alquiler. Response: "
                                + response.code() + " Error body: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                    }
                } catch(Exception e) {
                    // This catch also covers exceptions from the success and 401 branches, so any
                    // exception raised in the try ends in a Crashlytics record and an error
                    // dialog.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "Se ha producido un error al cancelar la solicitud de alquiler. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@tienda.example");
                }
            }
            // Retrofit calls onFailure when no HTTP reply was obtained or it could not be
            // processed, for example on a timeout. The detached check guards requireActivity the
            // same way as in onResponse.
            @Override
            public void onFailure(@NonNull Call<Rent> call2, @NonNull Throwable t) {
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                FirebaseCrashlytics.getInstance().recordException(t);
                ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "No se ha podido cancelar la solicitud de alquiler. Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }
}
