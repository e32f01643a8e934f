/*
 * Shows the lessee's step while the rental is under way and takes the return code the owner gives
 * once the item is back. newInstance puts the Rent into the arguments. onCreateView binds the
 * views and reads it back, loadEvents wires the listeners, and loadViews fills in the product,
 * price, message and owner data. While the code field is enabled, a TextWatcher shows the confirm
 * button when the field has text and hides it when it is empty. The button hides the keyboard and
 * calls wsSendReturnCode, which posts the code and, on success, gives the returned Rent to
 * RentProcessActivity and asks it to reload. Every handler casts requireActivity() to
 * RentProcessActivity, so the fragment must be hosted there.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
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
public class RentProcessLesseeStep3ReturnFragment extends Fragment { //Fragment

    //Views & Inflater
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarWhatsapp;
    public ImageView imageViewToolbarHelp;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;
    public TextView textViewMainText;
    public ImageView circularImageViewOwnerPhoto;
    /**
     * Only the code field's TextWatcher changes this button's visibility; loadViews does not.
     */
    public Button buttonConfirmCodeReturn;
    public Button buttonSeeRentDetail;
    public TextView textViewManageProblem;
    /**
     * Its text is sent as the return code exactly as typed, with no trimming or format check
     * before the request.
     */
    public EditText editTextCodeReturn;
    public TextView textViewOpenChat;

    //Params
    public Rent rent;

    /**
     * Description: metodo para crear una nueva instancia del fragmento
     * @param rent el alquiler
     * @return la nueva instancia del fragmento
     */
    public static RentProcessLesseeStep3ReturnFragment newInstance(Rent rent) {
        // Uses the same "rent" key that onCreateView reads, and the arguments bundle is kept when
        // the fragment is recreated.
        RentProcessLesseeStep3ReturnFragment fragment = new RentProcessLesseeStep3ReturnFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * rent is set only when arguments exist, and loadViews reads it at once, so the fragment needs
     * newInstance. loadViews never writes to editTextCodeReturn, so the watcher added in
     * loadEvents does not fire during setup. Until the user types, the confirm button keeps
     * whatever visibility the layout gives it.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_rent_process_lessee_step3_return,viewGroup,false);

        //Views
        imageViewToolbarBack = rootView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarWhatsapp = rootView.findViewById(R.id.imageView_ToolbarWhatsapp);
        imageViewToolbarHelp = rootView.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage = rootView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = rootView.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = rootView.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText = rootView.findViewById(R.id.textView_MainText);
        circularImageViewOwnerPhoto = rootView.findViewById(R.id.circularImageView_OwnerPhoto);
        buttonConfirmCodeReturn = rootView.findViewById(R.id.button_ConfirmCodeReturn);
        buttonSeeRentDetail = rootView.findViewById(R.id.button_SeeRentDetail);
        textViewManageProblem = rootView.findViewById(R.id.textView_ManageProblem);
        editTextCodeReturn = rootView.findViewById(R.id.editText_CodeReturn);
        textViewOpenChat = rootView.findViewById(R.id.textView_OpenChat);

        //Params
        if (getArguments() != null) {
            // If the key differs from the one newInstance used, rent stays null.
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
        //Whatsapp
        imageViewToolbarWhatsapp.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickWhatsappToolbar());
        //Ayuda
        imageViewToolbarHelp.setOnClickListener(v ->
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        //EDITTEXT CODIGO DE DEVOLUCION
        editTextCodeReturn.addTextChangedListener(new TextWatcher() {
            // Reads the field directly rather than the Editable argument. Typing "A" gives length
            // 1, so the text aligns to the start and the button becomes visible. Deleting it gives
            // length 0, which centres the text and sets the button to GONE, freeing its space.
            // While the field is disabled, neither change happens.
            public void afterTextChanged(Editable et) {
                if(editTextCodeReturn.isEnabled()) {
                    if (editTextCodeReturn.getText().length() > 0) {
                        editTextCodeReturn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        buttonConfirmCodeReturn.setVisibility(View.VISIBLE);
                    } else {
                        editTextCodeReturn.setGravity(Gravity.CENTER);
                        buttonConfirmCodeReturn.setVisibility(View.GONE);
                    }
                }
            }
            // These two methods are required by the TextWatcher interface and are left empty.
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        //BUTTON CONFIRMAR CODIGO DE DEVOLUCION
        buttonConfirmCodeReturn.setOnClickListener(v -> {
                ((RentProcessActivity) requireActivity()).hideKeyboard(buttonConfirmCodeReturn);
                // The text goes out as is. While the field is enabled, the watcher hides this
                // button whenever the field is empty.
                wsSendReturnCode(editTextCodeReturn.getText().toString());
        });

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
        textViewStatusAndTotalPrice.setText(getString(R.string.rent_process_lessee_step1_status_price,
                rent.getTotalPriceXNumDays().intValue() + "€"));

        //TEXTVIEW TEXTO PRINCIPAL
        //El nombre del propietario se escapa para que no pueda inyectar HTML
        textViewMainText.setText(
                HtmlCompat.fromHtml(
                        "¡Enhorabuena, alquiler en curso! Una vez hayas recibido tu prenda, tienes 7 días para disfrutarla."
                        + "<br/><br/>"
                        + "Después envíale de vuelta la prenda a <b>" + TextUtils.htmlEncode(String.valueOf(rent.getOwner().getName())) + "</b> y cuando la haya recibido \uD83D\uDC49 no te olvides pedirle el código de devolución e introdúcelo aquí.",
                        HtmlCompat.FROM_HTML_MODE_LEGACY));

        //CIRCULAR IMAGEVIEW FOTO PERFIL PROPIETARIO
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewOwnerPhoto);

        //TEXTVIEW ABRIR CHAT
        textViewOpenChat.setText("CHAT CON " + rent.getOwner().getName());
    }

    /**
     * Description: metodo que se conecta al servicio ws de enviar un codigo de devolucion
     * Calling Methods: evento click del boton confirmar codigo de devolucion del fragmento paso 3
     * @param returnCode el codigo de devolucion
     */
    public final void wsSendReturnCode(String returnCode) {
        ((RentProcessActivity) requireActivity()).showLoading("Por favor, espere...", 30000);
        // The call runs asynchronously. While the fragment is attached, both callbacks hide the
        // loading shown above first, so it never stays open after a result or a failure.
        APIInterfacePHP apiInterfacePHP = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // The rent id and the typed code go in one request, and the reply is parsed into the
        // updated Rent.
        Call<Rent> call = apiInterfacePHP.sendReturnCode(rent.getId(), returnCode);
        // enqueue returns at once, and Retrofit delivers the callbacks on Android's main thread,
        // so they can touch the activity and its views.
        call.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call2, @NonNull Response<Rent> response) {
                // A detached fragment has no activity, and requireActivity would throw
                // IllegalStateException, so the callback returns before using it.
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                try {
                    // A 2xx with no body fails this test. For example, a 204 then matches neither
                    // 400 nor 401 and falls to the last else, which throws "...Response: 204 Error
                    // body: " and ends in the generic dialog. On success, setRent runs before
                    // reloadRentViews, so the activity already holds the new rent when it reloads.
                    if(response.isSuccessful() && response.body() != null) {
                        //Obtenemos el alquiler
                        ((RentProcessActivity) requireActivity()).setRent(response.body());

                        //FIREBASE EVENT
                        ((RentProcessActivity) requireActivity())
                                .registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(),
                                        "boton confirmar codigo", rent,
                                        "rent_return");

                        //Actualizamos pantalla del fragmento
                        ((RentProcessActivity) requireActivity()).reloadRentViews();

                    } else if (response.code() == 400 && response.errorBody() != null) {
                        //Parseamos el objeto
                        Gson gson = new GsonBuilder().create();
                        // errorBody().string() consumes the body, so it is read once here and
                        // handed to Gson. A body that isn't valid JSON throws JsonSyntaxException,
                        // which the catch below handles.
                        ResponseErrorServerPHP responseError = gson.fromJson(response.errorBody().string(), ResponseErrorServerPHP.class);

                        //Comprobamos el tipo de error (1: codigo incorrecto)
                        if(responseError.getCode() == 1) {
                            ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "El código introducido es incorrecto.");
                        } else {
                            // A 400 with any other server code is turned into a RuntimeException,
                            // so it goes the same way as other errors: it is recorded in
                            // Crashlytics and shown as the generic dialog.
                            throw new RuntimeException("Se ha producido un error al enviar el código de envío " + response.code());
                        }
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
                        // Any remaining status, including a 2xx without a body, becomes an
                        // exception caught below. Reading errorBody can itself throw IOException,
                        // which the same catch handles.
                        throw new Exception("Se ha producido un error al enviar el código de envío. Response: "
                                + response.code() + " Error body: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                    }
                } catch(Exception e) {
                    // The catch covers any exception raised in the try, including the one from the
                    // 400 branch. onResponse therefore ends with the reloaded rent, a dialog or
                    // the login screen.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "Se ha producido un error al comprobar el código introducido. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@tienda.example");
                }
            }
            // Called when no HTTP reply was obtained or it could not be processed, such as on a
            // timeout. After the detached check it hides the loading dialog, shows a connection
            // message and records the throwable.
            @Override
            public void onFailure(@NonNull Call<Rent> call2, @NonNull Throwable t) {
                if (getActivity() == null) return;
                ((RentProcessActivity) requireActivity()).hideLoading();
                ((RentProcessActivity) requireActivity()).mostrarMensaje("ROPALIA", "No se ha podido comprobar el código introducido. Compruebe su conexión e inténtelo de nuevo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
