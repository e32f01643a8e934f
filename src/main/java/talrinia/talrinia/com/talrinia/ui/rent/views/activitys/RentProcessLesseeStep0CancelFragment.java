/*
 * Shows a lessee a rent request they cancelled and lets them delete it on the server. newInstance
 * puts the Rent into the fragment arguments. onCreateView binds the views, reads the Rent back,
 * wires the clicks and then fills the views from the Rent. Back, help and chat clicks go to the
 * host activity's process callback. The delete button sends a Retrofit request whose reply leads
 * to the rent list, the login screen or an error dialog. Every call into the host casts
 * requireActivity(), so this fragment must be hosted by a RentProcessActivity.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.github.siyamed.shapeimageview.CircularImageView;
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
 * All fields are assigned in onCreateView, so no method may touch them before that call has run.
 */
public class RentProcessLesseeStep0CancelFragment extends Fragment {

    /**
     * The view references are public and stay null until findViewById fills them in onCreateView.
     */
    public ImageView           imageViewToolbarBack;
    public ImageView           imageViewToolbarHelp;
    public ImageView           imageViewProductImage;
    public TextView            textViewProductName;
    public TextView            textViewStatusAndTotalPrice;
    public TextView            textViewMainText;
    public CircularImageView   circularImageViewOwnerPhoto;
    public Button              buttonDelete;
    public TextView            textViewOpenChat;

    //Variables globlales
    public Rent                rent;

    //region LIFECYCLE
    public static RentProcessLesseeStep0CancelFragment newInstance(Rent rent) {
        // Use this factory instead of the constructor. The Rent goes into the argument Bundle
        // under the key "rent", and onCreateView reads it back with the same key, so the two
        // strings must match. Fragment arguments are kept when the system recreates the fragment,
        // which is why the Rent is not passed some other way.
        RentProcessLesseeStep0CancelFragment fragment = new RentProcessLesseeStep0CancelFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates without attaching to the container, because the FragmentManager adds the view
     * itself. The Rent is restored before loadViews runs, because loadViews reads rent and its
     * owner straight away.
     */
    @Override
    @Nullable
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rent_process_lessee_step0_cancel, container, false );

        imageViewToolbarBack                = root.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp                = root.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage               = root.findViewById(R.id.imageView_ProductImage);
        textViewProductName                 = root.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice         = root.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText                    = root.findViewById(R.id.textView_MainText);
        circularImageViewOwnerPhoto         = root.findViewById(R.id.circularImageView_OwnerPhoto);
        buttonDelete                        = root.findViewById(R.id.button_Delete);
        textViewOpenChat                    = root.findViewById(R.id.textView_OpenChat);

        // loadViews needs a non-null Rent with an owner, and only arguments written by newInstance
        // supply one.
        if (getArguments() != null) {
            rent = (Rent) getArguments().getSerializable("rent");
        }

        loadEvents();
        loadViews();

        return  root;
    }
    //endregion

    public final void loadEvents() {
        // This fragment handles none of its navigation. Each click is forwarded to the host's
        // process callback, and the cast throws ClassCastException under any other activity.
        imageViewToolbarBack.setOnClickListener(v -> {
            ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar();
        });

        imageViewToolbarHelp.setOnClickListener(v -> {
            ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickHelp();
        });

        // There is no confirmation step, so one tap starts the delete request immediately.
        buttonDelete.setOnClickListener(v -> {
            wsDeleteRequestRent();
        });

        textViewOpenChat.setOnClickListener(v -> {
            ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickOpenChat();
        });
    }

    /**
     * The lint warning is suppressed because the chat label is built by string concatenation
     * instead of a string resource.
     */
    @SuppressLint("SetTextI18n")
    public final void loadViews() {
        // Glide loads with the application context, so the load is not tied to this fragment's
        // lifecycle. The empty-avatar drawable shows while loading and on error.
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getProductImage())).error(R.drawable.ic_avatar_vacio).placeholder(R.drawable.ic_avatar_vacio).into(imageViewProductImage);
        textViewProductName.setText(rent.getProductName());

        // intValue drops the decimals before the euro sign is added, so 45.9 is shown as "45€".
        // The plus just before it is a unary plus on the int and changes nothing.
        textViewStatusAndTotalPrice.setText(getString(R.string.rent_process_lessee_step0_cancel_status_price, + rent.getTotalPriceXNumDays().intValue() + "€"));
        // Only the owner's name sits inside <b>. The legacy HtmlCompat mode turns that tag into
        // bold text inside the TextView.
        textViewMainText.setText(HtmlCompat.fromHtml("Has cancelado la solicitud de alquiler realizada a <b>" + rent.getOwner().getName() + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl())).error(R.drawable.ic_avatar_vacio).placeholder(R.drawable.ic_avatar_vacio).into(circularImageViewOwnerPhoto);
        // The owner's name is added after a fixed prefix that does not come from resources.
        textViewOpenChat.setText("CHAT CON " + rent.getOwner().getName());
    }

    /**
     * Deletes the request by rent id. The wait dialog opens before the call, and each callback
     * closes it.
     */
    public final void wsDeleteRequestRent() {
        ((RentProcessActivity)requireActivity()).showLoading("Por favor, espere...", 30000);

        //Ejecutamos la llamada al Web Service
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // The call returns no body, so only the status code and the error body are ever read.
        Call<Void> call = apiService.deleteRequest(rent.getId());

        //Ejecutamos la llamada
        call.enqueue(new Callback<Void>() {
            // Retrofit delivers this on the main thread. hideLoading runs first so the wait dialog
            // closes on every outcome while the fragment is attached; once it is detached, the reply
            // is ignored.
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // This check comes first because every later step uses requireActivity(), which
                // throws once the fragment is detached.
                if (getActivity() == null) return;
                ((RentProcessActivity)requireActivity()).hideLoading();
                // The catch also covers errorBody().string(), which can throw IOException. Every
                // non-401 error therefore ends in the same Crashlytics report and dialog.
                try {
                    //Si se ha ejecutado correctamente la llamada ...
                    if (response.isSuccessful()) {
                        ((RentProcessActivity)requireActivity()).mostrarMensajeToastAUsuario("La solicutud de alquiler se ha borrado correctamente.");
                        ((RentProcessActivity)requireActivity()).registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), "boton borrar solicitud", rent, null);

                        ((RentProcessActivity)requireActivity()).cambiarPantalla(RentListActivity.class, TypeEntry.NONE, true, 0, null, true);
                    }
                    //Si el servidor responde con un 401, lo redigirmos al Login.
                    else if  (response.code() == 401) {
                        ((RentProcessActivity)requireActivity()).cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    }
                    else {
                        // Turns any other HTTP status into an exception so the catch below can
                        // record it. For example, a 500 reply with body "x" gives a message ending
                        // in "Response: 500 Error body: x".
                        throw new Exception("Se ha producido un error al borrar la solicitud de alquiler. Response: " + response.code() + " Error body: " + ((response.errorBody() != null) ? response.errorBody().string() : ""));
                    }
                } catch (Exception e) {
                    //Informamos del error en FireBase CloudCrash
                    FirebaseCrashlytics.getInstance().recordException(e);

                    ((RentProcessActivity)requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido borrar la solicitud de alquiler. Vuelva a intentarlo más tarde y si el problema persiste contacte con atencionalcliente@soporte.example");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // onFailure runs only when no HTTP reply arrived, for example after a network
                // error. That is why this message asks the user to check the connection, unlike
                // the message for HTTP errors.
                if (getActivity() == null) return;
                ((RentProcessActivity)requireActivity()).hideLoading();

                //Informamos del error en FireBase CloudCrash
                FirebaseCrashlytics.getInstance().recordException(t);

                ((RentProcessActivity)requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido borrar la solicitud de alquiler. Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }
}
