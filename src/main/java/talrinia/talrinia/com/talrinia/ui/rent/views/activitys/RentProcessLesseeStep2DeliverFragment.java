/*
 * Shows the lessee a rent the owner has accepted and takes its payment through Stripe. The pay
 * button calls wsGeneratePaymentRequest, and the rent in its response carries the client secrets.
 * confirmPayment then confirms the rent's PaymentIntent. onActivityResult, reached through the
 * host activity, confirms the bail's intent next when the rent has one, so at most two
 * confirmations run one after the other. payingBail records which of the two is in progress. The
 * host's avoidGetRentOnResume stays true while Stripe is working. A finished payment makes the
 * activity fetch the rent again, and every failure goes through showPaymentError.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.StripeIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.Constantes;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: fragmento para el proceso de alquiler del arrendatario (paso 2: pago y entrega)
 * Calling Classes: framento del RentProcessActivity
 *
 */
@SuppressLint("SetTextI18n")
public class RentProcessLesseeStep2DeliverFragment extends Fragment { //Fragment

    //Views & Inflater
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarWhatsapp;
    public ImageView imageViewToolbarHelp;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;
    public TextView textViewMainText;
    public ImageView circularImageViewOwnerPhoto;
    public Button buttonPay;
    public Button buttonSeeRentDetail;
    public TextView textViewManageProblem;
    public TextView textViewOpenChat;

    //Methods & Functions
    public ClickableSpan clickableSpanFreeShipping;
    /**
     * Created in onCreateView with the app context and the publishable key. The same instance
     * starts each confirmation and reads its result in onActivityResult.
     */
    public Stripe stripe;

    //Params
    public Rent rent;
    /**
     * True while the bail's PaymentIntent is being confirmed, after the rent's one succeeded.
     */
    public boolean payingBail = false;

    /**
     * Description: metodo para crear una nueva instancia del fragmento
     * @param rent el alquiler
     * @return la nueva instancia del fragmento
     */
    public static RentProcessLesseeStep2DeliverFragment newInstance(Rent rent) {
        // The rent travels in the arguments bundle, which is read back in onCreateView and is kept
        // when the fragment is recreated.
        RentProcessLesseeStep2DeliverFragment fragment = new RentProcessLesseeStep2DeliverFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_rent_process_lessee_step2_deliver, viewGroup, false);

        //Views
        imageViewToolbarBack = rootView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarWhatsapp = rootView.findViewById(R.id.imageView_ToolbarWhatsapp);
        imageViewToolbarHelp = rootView.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage = rootView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = rootView.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = rootView.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText = rootView.findViewById(R.id.textView_MainText);
        circularImageViewOwnerPhoto = rootView.findViewById(R.id.circularImageView_OwnerPhoto);
        buttonPay = rootView.findViewById(R.id.button_Pay);
        buttonSeeRentDetail = rootView.findViewById(R.id.button_SeeRentDetail);
        textViewManageProblem = rootView.findViewById(R.id.textView_ManageProblem);
        textViewOpenChat = rootView.findViewById(R.id.textView_OpenChat);

        //Params
        if (getArguments() != null) {
            // Without arguments, rent stays null, and loadViews reads it straight away, so the
            // fragment is meant to be created through newInstance.
            rent = (Rent) getArguments().getSerializable("rent");
        }
        // loadEvents must run before loadViews, because loadViews attaches
        // clickableSpanFreeShipping, which loadEvents creates.
        stripe = new Stripe(MyApplication.getAppContext(), getString(R.string.stripe_publishable_key));

        //Events
        loadEvents();

        //Data
        loadViews();

        //Return
        return rootView;
    }

    /**
     * The activity forwards here the result of REQUEST_PAY_STRIPE_3D_AUTHENTIFICATION, the
     * confirmation (3D Secure included) of a PaymentIntent started in confirmPayment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the base class.
        if (requestCode != Constantes.REQUEST_PAY_STRIPE_3D_AUTHENTIFICATION) {
            return;
        }
        stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(@NonNull PaymentIntentResult result) {
                // Only SUCCEEDED counts as paid. Any other outcome, such as a cancelled or failed
                // authentication, is reported through showPaymentError with no exception.
                if (result.getOutcome() == StripeIntentResult.Outcome.SUCCEEDED) {
                    // The rent is paid; the bail, if any, is held next.
                    if (!payingBail && rent.getSecretStripeIdBail() != null) {
                        // The flag is set before confirming so the next result is read as the
                        // bail's. With a bail, the first success confirms the bail and the second
                        // one finishes; without a bail, the first success finishes.
                        payingBail = true;
                        confirmPayment(rent.getSecretStripeIdBail());
                        return;
                    }
                    ((RentProcessActivity) requireActivity()).hideLoading();
                    ((RentProcessActivity) requireActivity())
                            .registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(),
                                    "boton pagar alquiler", rent, "rent_payment");
                    ((RentProcessActivity) requireActivity()).mostrarMensajeToastAUsuario("El pago se ha realizado correctamente");
                    ((RentProcessActivity) requireActivity()).avoidGetRentOnResume = false;
                    ((RentProcessActivity) requireActivity()).wsGetRent(rent.getId());
                } else {
                    showPaymentError(null);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                // Errors raised by Stripe while it reads the result also end in showPaymentError,
                // which records them.
                showPaymentError(e);
            }
        });
    }

    /**
     * Description: metodo para manejar eventos en las vistas
     */
    public final void loadEvents() {
        //TOOLBAR
        imageViewToolbarBack.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar());
        // Every toolbar and text action is handed to the activity's process callback; only the pay
        // button is handled in this fragment.
        imageViewToolbarWhatsapp.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickWhatsappToolbar());
        imageViewToolbarHelp.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        //CLICKABLE SPAN ENVIOS GRATIS
        clickableSpanFreeShipping = new ClickableSpan() {
            // This span reacts to taps only because loadViews gives the main text a
            // LinkMovementMethod.
            @Override
            public void onClick(@NonNull View tv) {
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickFreeShipping();
            }
        };

        //BUTTON PAGAR
        buttonPay.setOnClickListener(v -> wsGeneratePaymentRequest());

        //BUTTON VER DETALLE ALQUILER
        buttonSeeRentDetail.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickSeeTicket());

        //TEXTVIEW GESTIONAR PROBLEMA
        textViewManageProblem.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickManageProblem());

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
        textViewStatusAndTotalPrice.setText(getString(R.string.rent_process_lessee_step2_status_price,
                rent.getTotalPriceXNumDays().intValue() + "€"));

        //TEXTVIEW TEXTO PRINCIPAL CON CLICKABLESPAN
        String ownerNameHtml = TextUtils.htmlEncode(String.valueOf(rent.getOwner().getName()));
        // The owner's name is HTML-encoded above, so characters such as < or & in it show as text
        // instead of being parsed as markup by fromHtml. The builder lets spans be added to the
        // parsed text.
        SpannableStringBuilder span = new SpannableStringBuilder(
                HtmlCompat.fromHtml(
                        "<b>" + ownerNameHtml + "</b> ha aceptado tu solicitud.<br/>Realiza el pago y envía a " + ownerNameHtml
                        + " tu dirección por el chat, o queda con ella si prefieres ir a recogerla."
                        + "<br/><br/>"
                        + "¡Y recuerda \uD83C\uDF81 <font color=#B97F0E>Envíos gratis</font> de ida y vuelta, nosotros te lo pagamos!",
                        HtmlCompat.FROM_HTML_MODE_LEGACY));
        // indexOf runs on the parsed string, so the offsets count characters without the HTML
        // tags, and the span covers the first occurrence of the phrase.
        span.setSpan(clickableSpanFreeShipping,
                span.toString().indexOf("Envíos gratis"),
                span.toString().indexOf("Envíos gratis") + "Envíos gratis".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This colour span covers the same range and uses the same colour as the font tag.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#B97F0E")),
                span.toString().indexOf("Envíos gratis"),
                span.toString().indexOf("Envíos gratis") + "Envíos gratis".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewMainText.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, and the
        // free-shipping link would not respond.
        textViewMainText.setMovementMethod(LinkMovementMethod.getInstance());

        //BUTTON PAGAR
        buttonPay.setText("PAGAR " + rent.getTotalPriceXNumDays().intValue() + "€");

        //CIRCULAR IMAGEVIEW FOTO PERFIL PROPIETARIO
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewOwnerPhoto);

        //TEXTVIEW ABRIR CHAT
        textViewOpenChat.setText("CHAT CON " + rent.getOwner().getName());
    }

    /**
     * Description: confirma con Stripe el PaymentIntent del client secret dado. El resultado llega
     * a onActivityResult.
     * @param clientSecret secretStripeIdRent o secretStripeIdBail del alquiler
     */
    public final void confirmPayment(String clientSecret) {
        // The activity gets the result directly, so it must not reload (and replace this
        // fragment) when it resumes after the authentication screen.
        ((RentProcessActivity) requireActivity()).avoidGetRentOnResume = true;
        // The activity passed here is the one that later receives the result and forwards it to
        // this fragment's onActivityResult.
        stripe.confirmPayment(requireActivity(), ConfirmPaymentIntentParams.create(clientSecret));
    }

    /**
     * Description: muestra el error de un pago no realizado
     */
    public final void showPaymentError(@Nullable Exception e) {
        ((RentProcessActivity) requireActivity()).hideLoading();
        ((RentProcessActivity) requireActivity()).avoidGetRentOnResume = false;
        // Cleared so that a failed bail does not leave the flag set; a new press of the pay button
        // starts again from the rent's intent.
        payingBail = false;
        // A result that did not succeed arrives here with e null and is shown to the user without
        // being recorded.
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "No se ha podido realizar el pago. Revise su método de pago y vuelva a intentarlo.");
    }

    /**
     * Description: metodo que se conecta al servicio ws de generar la peticion de pago, que
     * devuelve el alquiler con los client secret del pago del alquiler y de la fianza
     * Calling Methods: evento click del boton pagar
     */
    public final void wsGeneratePaymentRequest() {
        ((RentProcessActivity) requireActivity()).showLoading("Por favor, espere...", 30000);
        APIInterfacePHP apiInterfacePHP = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Rent> call = apiInterfacePHP.generatePaymentRequest(rent.getId());
        call.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call2, @NonNull Response<Rent> response) {
                // The callback can arrive after the fragment has been detached, and
                // requireActivity would then throw IllegalStateException, so the response is
                // dropped.
                if (getActivity() == null) return;
                // Everything below runs inside one try. Reading errorBody().string() can throw
                // IOException, and both unknown-error branches throw, so that the catch hides the
                // loading, records the error and shows the generic message.
                try {
                    // A successful response without the rent's client secret does not count as
                    // success: with status 200 it skips the 400 and 401 branches and reaches the
                    // final else, which throws.
                    if (response.isSuccessful() && response.body() != null && response.body().getSecretStripeIdRent() != null) {
                        //Obtenemos el alquiler
                        rent = response.body();
                        ((RentProcessActivity) requireActivity()).setRent(rent);

                        //Pagamos el alquiler (y despues la fianza)
                        payingBail = false;
                        // The server's rent replaces the local one before confirming, because its
                        // secrets are read here and again in onActivityResult. setRent shares the
                        // same object with the activity.
                        confirmPayment(rent.getSecretStripeIdRent());
                    } else if (response.code() == 400 && response.errorBody() != null) {
                        ((RentProcessActivity) requireActivity()).hideLoading();
                        Gson gson = new GsonBuilder().create();
                        // A 400 body that is not valid JSON makes Gson throw, which ends in the
                        // catch with the generic message.
                        ResponseErrorServerPHP responseError = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);

                        //Comprobamos el tipo de error (1: cuenta bancaria del propietario sin validar)
                        if (responseError.getCode() == 1) {
                            ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "Todavía no puedes pagar: "
                                    + rent.getOwner().getName() + " tiene que validar su cuenta bancaria. Avísale por el chat.");
                        } else {
                            // A 400 with any other error code is turned into an exception, so it
                            // takes the same catch path as unknown errors.
                            throw new RuntimeException("Se ha producido un error al generar el pago " + response.code());
                        }
                    } else if (response.code() == 401) {
                        ((RentProcessActivity) requireActivity()).hideLoading();
                        ((RentProcessActivity) requireActivity()).cambiarPantalla(
                                LoginTypeActivity.class,
                                TypeEntry.NONE,
                                false,
                                4,
                                null,
                                false);
                    } else {
                        // The message carries both the status and the error body. For example, a
                        // 500 with a JSON error body is recorded with the number and the whole
                        // body.
                        throw new Exception("Se ha producido un error al generar el pago. Response: "
                                + response.code() + " Error body: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                    }
                } catch (Exception e) {
                    ((RentProcessActivity) requireActivity()).hideLoading();
                    // Every exception thrown above ends here, and it is recorded in Crashlytics
                    // before the message is shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "Se ha producido un error al realizar el pago. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@tienda.example");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rent> call2, @NonNull Throwable t) {
                // onFailure means no HTTP response arrived. The same detached check runs before
                // the activity is touched.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                FirebaseCrashlytics.getInstance().recordException(t);
                ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "No se ha podido realizar el pago. Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }
}
