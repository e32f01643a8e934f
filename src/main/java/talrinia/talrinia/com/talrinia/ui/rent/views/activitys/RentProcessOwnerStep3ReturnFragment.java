/*
 * Shows the owner's step-3 screen of a rent, where the renter has paid and the owner must give a
 * return code when the item comes back. newInstance stores the rent in the fragment arguments, and
 * onCreateView reads it back, binds the views, wires the click handlers and then fills the views.
 * Every click handler casts the host activity to RentProcessActivity and forwards to its process
 * callback, so this fragment only works inside that activity. loadViews reads rent and its renter,
 * so rent must be set before onCreateView reaches it.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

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

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

public class RentProcessOwnerStep3ReturnFragment extends Fragment {
    //region VARIABLES
    public Rent rent;
    //endregion

    //region VIEWS
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarHelp;
    public ImageView imageViewToolbarWhatsapp;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;
    public TextView textViewMainText;
    public TextView textViewCodeReturn;
    public Button buttonSeeRentDetail;
    public TextView textViewManageProblem;
    public TextView textViewOpenChat;
    //endregion

    //region CONSTRUCTOR
    public RentProcessOwnerStep3ReturnFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the rent under the key "rent", the same key onCreateView reads, so both must change
     * together; the Rent object has to be Serializable to go into the Bundle.
     */
    public static RentProcessOwnerStep3ReturnFragment newInstance(Rent rent) {
        RentProcessOwnerStep3ReturnFragment fragment = new RentProcessOwnerStep3ReturnFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region METODOS HEREDADOS FRAGMENT
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //PINTAMOS LA VISTA DEL FRAGMENT
        View view = inflater.inflate(R.layout.fragment_rent_process_owner_step3_return, container, false);

        //ENLAZAMOS LOS ELEMENTOS VISUALES A SUS VARIABLES
        imageViewToolbarBack = view.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp = view.findViewById(R.id.imageView_ToolbarHelp);
        imageViewToolbarWhatsapp = view.findViewById(R.id.imageView_ToolbarWhatsapp);
        imageViewProductImage = view.findViewById(R.id.imageView_ProductImage);
        textViewProductName = view.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = view.findViewById(R.id.textView_StatusAndTotalPrice);
        textViewMainText = view.findViewById(R.id.textView_MainText);
        textViewCodeReturn = view.findViewById(R.id.textView_CodeReturn);
        buttonSeeRentDetail = view.findViewById(R.id.button_SeeRentDetail);
        textViewManageProblem = view.findViewById(R.id.textView_ManageProblem);
        textViewOpenChat = view.findViewById(R.id.textView_OpenChat);

        //SI EXISTEN BUNDLES LOS OBTENEMOS
        if (getArguments() != null) {
            // If there are no arguments, rent keeps its current value, which is null on a freshly
            // constructed instance.
            rent = (Rent) getArguments().getSerializable("rent");
        }

        //CARGAMOS LOS EVENTOS DE LOS CONTROLES DE LA PANTALLA
        loadEvents();
        //CARGAMOS LA INFORMACION DE LOS COMPONENTES VISUALES
        loadViews();

        return view;
    }
    //endregion

    //region METODOS PROPIOS CLASE
    public final void loadEvents() {
        // requireActivity is resolved at click time, not at binding time, so each tap uses the
        // current host; it throws IllegalStateException if the fragment is detached when the click
        // arrives.
        imageViewToolbarBack.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar());

        imageViewToolbarHelp.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        imageViewToolbarWhatsapp.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickWhatsappToolbar());

        // The "see rent detail" button is routed to the same onClickSeeTicket callback that other
        // rent steps use for the ticket.
        buttonSeeRentDetail.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickSeeTicket());

        textViewManageProblem.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickManageProblem());

        textViewOpenChat.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickOpenChat());
    }

    /**
     * Fills the views from rent, so it must run after the views are bound and rent is set. The
     * price line uses intValue, which drops any fractional part, so a benefit of 12.90 is shown as
     * 12€. Glide shows the empty-avatar drawable while loading and on failure.
     */
    public final void loadViews() {
        //imagen de la prenda
        Glide
                .with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);

        //nombre del producto
        textViewProductName.setText(rent.getProductName());

        //estado y precio total
        textViewStatusAndTotalPrice.setText(this.getString(R.string.rent_process_owner_step3_status_price, rent.getRentBenefit().intValue() + "€"));

        // texto principal
        //se ha realizado el pago, lo verás...
        String msgReturn = "<b>" + rent.getLesseeUser().getName() +
                "</b> ha realizado el pago del alquiler, lo verás en tu cuenta en aproximadamente 7 días." + "<br/>" +
                "<br/>" +
                "Cuando te devuelva la prenda recuerda darle el siguiente código para confirmar la devolución.";

        // Flag 0 is the legacy HTML mode, so the <b> around the renter's name renders bold and
        // each <br/> becomes a line break, giving a blank line between the two sentences.
        textViewMainText.setText(HtmlCompat.fromHtml(msgReturn, 0));

        //codigo para la devolucion
        textViewCodeReturn.setText(rent.getReturnCode());
    }
    //endregion
}
