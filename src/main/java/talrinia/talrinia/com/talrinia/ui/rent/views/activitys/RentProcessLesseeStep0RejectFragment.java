/*
 * Shows a lessee a rent request that the owner rejected and lets them delete it on the server.
 * newInstance stores the Rent in the arguments. onCreateView binds the views, restores the Rent,
 * wires the clicks and then renders the Rent. Back, help and chat clicks go to the host activity's
 * process callback. The delete button starts a Retrofit request whose reply opens the rent list,
 * the login screen or an error dialog. Each call into the host casts requireActivity(), so this
 * fragment only works inside a RentProcessActivity.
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
 * Every field is set in onCreateView, so the methods below depend on that call having run first.
 */
public class RentProcessLesseeStep0RejectFragment extends Fragment {

    /**
     * These public view references are null until onCreateView assigns them with findViewById.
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
    public static RentProcessLesseeStep0RejectFragment newInstance(Rent rent) {
        // Build instances only through this method. The Rent is written to the arguments under
        // "rent", which is the key onCreateView reads. The arguments survive the system recreating
        // the fragment.
        RentProcessLesseeStep0RejectFragment fragment = new RentProcessLesseeStep0RejectFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view is inflated unattached, and the FragmentManager attaches it. Restoring the Rent
     * must come before loadViews, which reads rent and its owner immediately.
     */
    @Override
    @Nullable
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rent_process_lessee_step0_reject, container, false );

        imageViewToolbarBack                = root.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp                = root.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage               = root.findViewById(R.id.imageView_ProductImage);
        textViewProductName                 = root.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice         = root.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText                    = root.findViewById(R.id.textView_MainText);
        circularImageViewOwnerPhoto         = root.findViewById(R.id.circularImageView_OwnerPhoto);
        buttonDelete                        = root.findViewById(R.id.button_Delete);
        textViewOpenChat                    = root.findViewById(R.id.textView_OpenChat);

        // Only arguments from newInstance carry the Rent that loadViews requires, including its
        // owner.
        if (getArguments() != null) {
            rent = (Rent) getArguments().getSerializable("rent");
        }

        // Listeners are set before the content, but nothing can be clicked until the returned view
        // is shown.
        loadEvents();
        loadViews();

        return  root;
    }
    //endregion

    public final void loadEvents() {
        // Navigation is left to the host. Each click calls its process callback, and the cast
        // throws ClassCastException if the host is a different activity.
        imageViewToolbarBack.setOnClickListener(v -> {
            ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar();
        });

        imageViewToolbarHelp.setOnClickListener(v -> {
            ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickHelp();
        });

        // The delete runs immediately when tapped, with nothing asked first.
        buttonDelete.setOnClickListener(v -> {
            wsDeleteRequestRent();
        });

        textViewOpenChat.setOnClickListener(v -> {
             ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickOpenChat();
        });
    }

    /**
     * The lint check is suppressed because the chat label is concatenated instead of taken from a
     * string resource.
     */
    @SuppressLint("SetTextI18n")
    public final void loadViews() {
        // Glide uses the application context, so loads are not bound to this fragment. The
        // empty-avatar drawable covers both loading and failure.
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getProductImage())).error(R.drawable.ic_avatar_vacio).placeholder(R.drawable.ic_avatar_vacio).into(imageViewProductImage);
        textViewProductName.setText(rent.getProductName());
        // The price is truncated to whole euros by intValue, so a total of 45.9 appears as "45€"
        // in the formatted string.
        textViewStatusAndTotalPrice.setText(getString(R.string.rent_process_lessee_step0_reject_status_price, rent.getTotalPriceXNumDays().intValue() + "€"));
        // The HTML bolds the owner's name and uses <br><br> to split the text into two paragraphs,
        // which legacy HtmlCompat mode renders as line breaks.
        textViewMainText.setText(HtmlCompat.fromHtml("<b>" + rent.getOwner().getName() + "</b> ha rechazado tu solicitud de alquiler.<br><br>Habla con ella por si hubiera podido ser un error.", HtmlCompat.FROM_HTML_MODE_LEGACY));
        Glide.with(MyApplication.getAppContext()).load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl())).error(R.drawable.ic_avatar_vacio).placeholder(R.drawable.ic_avatar_vacio).into(circularImageViewOwnerPhoto);
        // The label joins a fixed prefix with the owner's name, not taken from resources.
        textViewOpenChat.setText("CHAT CON " + rent.getOwner().getName());
    }

    /**
     * Removes the request by rent id. The wait dialog opens here, and each callback closes it.
     */
    public final void wsDeleteRequestRent() {
        ((RentProcessActivity)requireActivity()).showLoading("Por favor, espere...", 30000);

        //Ejecutamos la llamada al Web Service
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // The call returns no body, so the code reads only the status and the error body.
        Call<Void> call = apiService.deleteRequest(rent.getId());

        //Ejecutamos la llamada
        call.enqueue(new Callback<Void>() {
            // Runs on the main thread. The wait dialog is hidden before any branch so it never
            // stays open. A reply that arrives after the fragment has been detached is
            // ignored.
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // This check must run before requireActivity(), which throws when no activity is
                // attached.
                if (getActivity() == null) return;
                ((RentProcessActivity)requireActivity()).hideLoading();
                // The catch also handles an IOException from errorBody().string(), so every
                // non-401 error ends in one Crashlytics report and one dialog.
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
                        // Converts other HTTP statuses into an exception so the catch records
                        // them. For example, a 500 reply with body "x" produces a message ending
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
                // onFailure is reached only when no HTTP reply came back, such as after a network
                // error. That is why this message points the user to the connection instead of the
                // server.
                if (getActivity() == null) return;
                ((RentProcessActivity)requireActivity()).hideLoading();

                //Informamos del error en FireBase CloudCrash
                FirebaseCrashlytics.getInstance().recordException(t);

                ((RentProcessActivity)requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido borrar la solicitud de alquiler. Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }

}
