/*
 * Shows the owner's first rent-process screen for an incoming rental request and lets the owner
 * accept or reject it. newInstance stores the Rent in the arguments bundle. onCreateView binds the
 * widgets, reads the Rent back, then runs loadEvents before loadViews. Toolbar and chat taps go to
 * the hosting RentProcessActivity's process callback. Accept and reject each send one asynchronous
 * call keyed by rent id. On success the activity receives the returned Rent and redraws; a 401
 * opens login, and any other outcome is recorded in Crashlytics and shown as an error dialog.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every listener and network callback casts requireActivity() to RentProcessActivity, so hosting
 * this fragment in any other activity throws ClassCastException on the first tap or response.
 */
@SuppressLint("SetTextI18n")
public class RentProcessOwnerStep1RequestFragment extends Fragment {




    //region DECLARACIÓN WIDGETS Y OTRAS VARIABLES
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarHelp;

    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;
    public TextView textViewAccept;
    public TextView textViewMainText;
    public ImageView circularImageViewLesseePhoto;

    public Button buttonAccept;
    public TextView textViewReject;
    public TextView textViewOpenChat;

    // Variables generales del fragmento
    public Rent rent;
    /**
     * loadEvents creates this span and loadViews attaches it, so it must be non-null before
     * loadViews runs; a tap on the linked phrase forwards to the activity's free-shipping
     * callback.
     */
    public ClickableSpan clickableSpanFreeShipping;
    //endregion



    //region Constructor y override de métodos principales

    public static RentProcessOwnerStep1RequestFragment newInstance(Rent rent) {
        RentProcessOwnerStep1RequestFragment fragment = new RentProcessOwnerStep1RequestFragment();

        // Passing the Rent through arguments rather than a constructor lets the framework
        // re-create the fragment with the same data after recreation; Rent therefore has to be
        // Serializable.
        Bundle bundle=new Bundle();
        bundle.putSerializable("rent",rent);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflar el layout para este fragmento
        View fragmentView = inflater.inflate(R.layout.fragment_rent_process_owner_step1_request, container, false);

        // Enlazar los widgets y otras variables
        imageViewToolbarBack = fragmentView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp = fragmentView.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage = fragmentView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = fragmentView.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = fragmentView.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewAccept = fragmentView.findViewById(R.id.textView_Accept);
        textViewMainText = fragmentView.findViewById(R.id.textView_MainText);
        circularImageViewLesseePhoto = fragmentView.findViewById(R.id.circularImageView_LesseePhoto);
        buttonAccept = fragmentView.findViewById(R.id.button_Accept);
        textViewReject = fragmentView.findViewById(R.id.textView_Reject);
        textViewOpenChat = fragmentView.findViewById(R.id.textView_OpenChat);
        // Without arguments rent stays null and loadViews fails on its first rent access, so the
        // fragment must always be built through newInstance.
        if (getArguments()!=null){
            rent = (Rent) getArguments().getSerializable("rent");
        }

        // loadEvents must run first because loadViews attaches clickableSpanFreeShipping, which
        // only loadEvents creates.
        loadEvents();
        loadViews();

        return fragmentView;
    }
    //endregion


    //region LoadEvents Y LoadViews

    public final void loadEvents() {

        imageViewToolbarBack.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar();
        });

        imageViewToolbarHelp.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp();
        });

        // textViewAccept and buttonAccept both start the same accept call.
        textViewAccept.setOnClickListener(v -> {
            wsAcceptRequestRent();
        });

        // A ClickableSpan only receives taps because loadViews sets LinkMovementMethod on
        // textViewMainText.
        clickableSpanFreeShipping = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickFreeShipping();
            }
        };

        buttonAccept.setOnClickListener(v -> wsAcceptRequestRent());

        textViewReject.setOnClickListener(v -> wsRejectRequestRent());

        textViewOpenChat.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickOpenChat();
        });

    }

    /**
     * Fills every widget from the rent field, which must already be set; it reads the product, the
     * benefit and the lessee user, so a null lessee user fails here.
     */
    public final void loadViews() {
        // Using the application context means Glide does not tie this request to the fragment's
        // lifecycle; the same avatar drawable is shown while loading and on error.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);

        textViewProductName.setText(rent.getProductName());

        // intValue drops any fraction before the euro sign is appended, e.g. a benefit of 12.9 is
        // shown as "12€".
        textViewStatusAndTotalPrice.setText(
                getString(R.string.rent_process_owner_step1_status_price, rent.getRentBenefit().intValue() + "€"));

        // Escaping the name keeps characters such as < or & in it from being parsed as markup;
        // String.valueOf turns a null name into the text "null".
        String lesseeNameHtml = TextUtils.htmlEncode(String.valueOf(rent.getLesseeUser().getName()));
        // Flag 0 is FROM_HTML_MODE_LEGACY; the tags are removed during parsing, so the resulting
        // text holds only the visible characters that the span lookups below search.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(HtmlCompat.fromHtml("<b>" + lesseeNameHtml + "</b> ha aceptado tu " +
                "solicitud.<br/>Realiza el pago y envía a " + lesseeNameHtml + ". tu dirección por el chat, o queda con ella si prefieres ir a " +
                "recogerla.<br/><br/>¡Y recuerda \uD83C\uDF81 <font color=#B97F0E>Envíos gratis</font> de ida y vuelta, nosotros te lo pagamos!",0));
        // indexOf finds where the phrase starts in the parsed text and 13 is the length of "Envíos
        // gratis", so a start of 120 gives the range 120 to 133. If the phrase were absent,
        // indexOf would return -1 and setSpan would throw, so the HTML text and these lookups must
        // use the identical phrase.
        spanBuilder.setSpan(clickableSpanFreeShipping, spanBuilder.toString().indexOf("Envíos gratis"), spanBuilder.toString().indexOf("Envíos gratis") + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies a fixed color int over the same 13-character range.
        spanBuilder.setSpan(new ForegroundColorSpan(-4620530), spanBuilder.toString().indexOf("Envíos gratis"), spanBuilder.toString().indexOf("Envíos gratis") + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewMainText.setText(spanBuilder);
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        textViewMainText.setMovementMethod(LinkMovementMethod.getInstance());

        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getLesseeUser().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewLesseePhoto);

        // Plain setText does not parse HTML, so the raw name is used here without escaping.
        textViewOpenChat.setText("CHAT CON " + rent.getLesseeUser().getName());
    }

    //endregion

    public final void wsAcceptRequestRent() {
        ((RentProcessActivity) requireActivity()).showLoading("Por favor, espere...", 30000);
        // enqueue sends the request off the main thread, and Retrofit on Android delivers both
        // callbacks back on the main thread, where the views and activity are touched.
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Rent> call = apiInterface.acceptRequestRent(rent.getId());
        call.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call, @NonNull Response<Rent> response) {
                // The fragment may have been detached before the response arrives, and
                // requireActivity() would then throw IllegalStateException, so the callback stops
                // here.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                try {
                    // setRent must run before reloadRentViews so the redraw uses the server's
                    // Rent; the analytics event is given this fragment's rent field, which still
                    // holds the Rent from the arguments.
                    if (response.isSuccessful()) {
                        ((RentProcessActivity) requireActivity()).setRent(response.body());

                        ((RentProcessActivity) requireActivity()).registerFirebaseEventClick(
                                RentProcessActivity.class.getSimpleName(), "boton aceptar solicitud",
                                rent, "rent_accept");

                        ((RentProcessActivity) requireActivity()).mostrarMensajeToastAUsuario("La solicitud de alquiler ha sido aceptada correctamente");
                        ((RentProcessActivity) requireActivity()).reloadRentViews();
                    } else if (response.code() == 401) {
                        ((RentProcessActivity) requireActivity()).cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        // Throwing inside the try sends every non-2xx, non-401 response to the
                        // catch below, so it shares the Crashlytics record and dialog; an
                        // IOException from reading errorBody also ends up there.
                        throw new Exception("Se ha producido un error al aceptar la solicitud de alquiler. Response: " + response.code() + " Error body: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                    }
                } catch (Exception e) {
                    // Records the exception in Crashlytics before the user sees a generic dialog.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ((RentProcessActivity) requireActivity()).mostrarMensaje("TALRINIA", "Se ha producido un error al aceptar la solicitud de alquiler. Vuelva a intentarlo más " +
                            "tarde y si el problema persiste contacte con atencionalcliente@soporte.example");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rent> call, @NonNull Throwable t) {
                // onFailure covers calls that got no HTTP response, such as a lost connection, so
                // its message asks the user to check the connection instead of retrying later.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                FirebaseCrashlytics.getInstance().recordException(t);
                ((RentProcessActivity) requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido aceptar la solicitud de alquiler. " +
                        "Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }

    /**
     * Follows the same flow as wsAcceptRequestRent but calls cancelOrRejectRequestRent and logs
     * rent_reject, so a change to response handling belongs in both methods.
     */
    public final void wsRejectRequestRent() {
        ((RentProcessActivity) requireActivity()).showLoading("Por favor, espere...", 30000);
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Rent> call = apiInterface.cancelOrRejectRequestRent(rent.getId());
        call.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call, @NonNull Response<Rent> response) {
                // Same detach guard as in the accept callback.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                try {
                    if (response.isSuccessful()) {
                        ((RentProcessActivity) requireActivity()).setRent(response.body());

                        ((RentProcessActivity) requireActivity()).registerFirebaseEventClick(
                                RentProcessActivity.class.getSimpleName(), "boton rechazar solicitud",
                                rent, "rent_reject");

                        ((RentProcessActivity) requireActivity()).mostrarMensajeToastAUsuario("La solicitud de alquiler ha sido rechazada correctamente");
                        ((RentProcessActivity) requireActivity()).reloadRentViews();
                    } else if (response.code() == 401) {
                        ((RentProcessActivity) requireActivity()).cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        // Routes unexpected status codes into the shared catch, just like the
                        // accept path.
                        throw new Exception("Se ha producido un error al rechazar la solicitud de alquiler. Response: " + response.code() + " Error body: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ((RentProcessActivity) requireActivity()).mostrarMensaje("TALRINIA", "Se ha producido un error al rechazar la solicitud de alquiler. Vuelva a intentarlo más " +
                            "tarde y si el problema persiste contacte con atencionalcliente@soporte.example");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rent> call, @NonNull Throwable t) {
                // A network failure gets the connection message, not the generic error dialog.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                FirebaseCrashlytics.getInstance().recordException(t);
                ((RentProcessActivity) requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido rechazar la solicitud de alquiler. " +
                        "Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }

}
