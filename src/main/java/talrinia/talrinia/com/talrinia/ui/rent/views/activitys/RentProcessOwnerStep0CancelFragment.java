/*
 * Shows the owner a rent request that the lessee has cancelled and lets the owner delete it on the
 * server. newInstance puts the Rent into the arguments; onCreateView binds the views, reads the
 * Rent back and runs loadEvents and then loadViews. wsDeleteRequestRent shows a loading overlay,
 * sends deleteRequest(rent.getId()) asynchronously and, in its callback, chooses between success,
 * a 401 redirect to login, and an error dialog. Every navigation, message and overlay call goes
 * through the host RentProcessActivity, which the code casts to on each use.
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

public class RentProcessOwnerStep0CancelFragment extends Fragment {

    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarHelp;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;
    public TextView textViewMainText;
    public CircularImageView circularImageViewLesseePhoto;
    public Button buttonDelete;
    public TextView textViewOpenChat;

    /**
     * Read from the "rent" argument; loadViews and wsDeleteRequestRent both dereference it, so a
     * null here fails on the first use.
     */
    public Rent rent;

    /**
     * The Rent travels in the argument bundle under "rent", which lets it survive fragment
     * recreation.
     */
    public static RentProcessOwnerStep0CancelFragment newInstance(Rent rent) {
        RentProcessOwnerStep0CancelFragment rentProcessOwnerStep0CancelFragment = new RentProcessOwnerStep0CancelFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        rentProcessOwnerStep0CancelFragment.setArguments(args);

        return rentProcessOwnerStep0CancelFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rent_process_owner_step0_cancel, container, false);

        //Elements
        imageViewToolbarBack = rootView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp = rootView.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage = rootView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = rootView.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = rootView.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText = rootView.findViewById(R.id.textView_MainText);
        circularImageViewLesseePhoto = rootView.findViewById(R.id.circularImageView_LesseePhoto);
        buttonDelete = rootView.findViewById(R.id.button_Delete);
        textViewOpenChat = rootView.findViewById(R.id.textView_OpenChat);

        // Without arguments rent stays null and the loadViews call below throws.
        if(getArguments() != null){
            rent = (Rent) getArguments().getSerializable("rent");
        }

        // Listeners and texts need the fields bound above, so this order is required.
        loadEvents();
        loadViews();

        return rootView;
    }

    /*
        Metodo para cargar todos los eventos de click de los elementos.
     */
    public final void loadEvents() {
        imageViewToolbarBack.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar());

        imageViewToolbarHelp.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        // Each tap starts a new server call; the overlay shown in wsDeleteRequestRent is the only
        // thing between one request and the next.
        buttonDelete.setOnClickListener(view -> wsDeleteRequestRent());

        textViewOpenChat.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickOpenChat());
    }

    /*
        Metodo para cargar todos los elementos de la vista.
     */
    @SuppressLint("SetTextI18n")
    public final void loadViews(){
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);
        textViewProductName.setText(rent.getProductName());
        // intValue() drops any fractional part, so a benefit of 25.9 is shown as "25€"; the result
        // is passed as the format argument of the string resource.
        textViewStatusAndTotalPrice.setText(getString(R.string.rent_process_owner_step0_cancel_status_price, rent.getRentBenefit().intValue() + "€"));
        // The lessee's name is put between bold tags and the br tags make paragraph breaks once
        // fromHtml parses the markup in legacy mode.
        textViewMainText.setText(HtmlCompat.fromHtml("<b>" + rent.getLesseeUser().getName() + "</b> ha cancelado la solicitud de alquiler.<br><br>Habla con ella por si hubiera podido ser un error.", HtmlCompat.FROM_HTML_MODE_LEGACY));

        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getLesseeUser().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewLesseePhoto);
        // Plain concatenation, which is why the method suppresses the SetTextI18n lint check.
        textViewOpenChat.setText("CHAT CON " + rent.getLesseeUser().getName());
    }


    /**
     * Metodo para borrar la peticion de alquiler en el servidor
     */
    public final void wsDeleteRequestRent() {
        ((RentProcessActivity)requireActivity()).showLoading("Por favor, espere...", 30000);

        // The request is identified only by rent.getId(); the response body is Void, so only the
        // status code and error body are inspected.
        Call<Void> call = ApiClientPHP.getClient(false).create(APIInterfacePHP.class).deleteRequest(rent.getId());
        // enqueue returns at once and the callbacks run later, by which time the fragment may
        // already be detached.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Checking getActivity() first keeps the requireActivity() calls below from
                // throwing IllegalStateException when the fragment is gone.
                if (getActivity() == null) return;
                ((RentProcessActivity)requireActivity()).hideLoading();

                // hideLoading comes first in both callbacks, so the overlay is cleared on every
                // outcome while the fragment is attached, including the catch path.
                try {
                    // On a 2xx status the user sees a toast, a click event is logged with the
                    // rent, and the app moves to RentListActivity.
                    if(response.isSuccessful()){
                        ((RentProcessActivity)requireActivity()).mostrarMensajeToastAUsuario("La solicutud de alquiler se ha borrado correctamente.");
                        ((RentProcessActivity)requireActivity()).registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), "boton borrar solicitud", rent, null);
                        ((RentProcessActivity)requireActivity()).cambiarPantalla(RentListActivity.class, TypeEntry.NONE, true, 0, null, true);
                    } else if(response.code() == 401) {
                        ((RentProcessActivity)requireActivity()).cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        // Any status other than 2xx or 401 is thrown so that one catch block
                        // records it and shows the dialog. For example, a 500 with body "x"
                        // records "…Response: 500 Error body: x". errorBody().string() can itself
                        // throw an IOException, which the same catch handles.
                        throw new Exception("Se ha producido un error al borrar la solicitud de alquiler. Response: " + response.code() + " Error body: " + ((response.errorBody() != null)? response.errorBody().string() : ""));
                    }
                } catch (Exception exception) {
                    // Records the exception in Crashlytics before the user sees the generic retry
                    // message.
                    FirebaseCrashlytics.getInstance().recordException(exception);
                    ((RentProcessActivity)requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido borrar la solicitud de alquiler. Vuelva a intentarlo más tarde y si el problema persiste contacte con soporte@empresa.example");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable exception) {
                // Reached when no HTTP response arrives, for example when the connection fails, so
                // the message asks the user to check the connection.
                if (getActivity() == null) return;
                ((RentProcessActivity)requireActivity()).hideLoading();

                // Records the failure so that network errors are tracked alongside the HTTP errors
                // from onResponse.
                FirebaseCrashlytics.getInstance().recordException(exception);
                ((RentProcessActivity)requireActivity()).mostrarMensaje("TALRINIA", "No se ha podido borrar la solicitud de alquiler. Por favor, revise la conexión y vuelva a intentarlo.");
            }
        });
    }
}
