/*
 * Shows the owner's delivery step of the rent process: the product, the owner's benefit, a warning
 * while the bank account is not ready, and instructions to arrange payment and shipping.
 * newInstance puts the Rent in the arguments, and onCreateView binds the widgets and reads it
 * back. loadEvents then registers the listeners, the bank-account result launcher and the
 * free-shipping span before loadViews draws the Rent. Toolbar, ticket, problem and chat taps are
 * forwarded to the hosting RentProcessActivity's process callback. Returning from the bank-account
 * screen makes the activity fetch the rent again by id.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.ui.profile.EditProfileDataBankAccountActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

/**
 * Every listener casts requireActivity() to RentProcessActivity, so this fragment only works
 * inside that activity.
 */
@SuppressLint("SetTextI18n")
public class RentProcessOwnerStep2DeliverFragment extends Fragment {


    //region DECLARACIÓN WIDGETS Y OTRAS VARIABLES

    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarWhatsapp;
    public ImageView imageViewToolbarHelp;

    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewStatusAndTotalPrice;

    /**
     * Container for the bank-account warning; loadViews shows or hides it from the rent's status
     * and bank flag.
     */
    public LinearLayout linearLayoutValidateBankAccount;
    public TextView textViewValidateMyBankAccount;
    public Button buttonValidateMyBankAccount;

    public TextView textViewMainText;
    public CircularImageView circularImageViewLesseePhoto;

    public Button buttonSeeRentDetail;
    public TextView textViewManageProblem;
    public TextView textViewOpenChat;

    // Variables generales del fragmento
    public ActivityResultLauncher<Intent> activityResultAddOrValidateBankAccount;
    /**
     * Read from the arguments in onCreateView; loadViews and the activity-result callback both
     * dereference it.
     */
    public Rent rent;
    public ClickableSpan clickableSpanFreeShipping;
    //endregion



    //region Constructor y override de métodos principales

    public static RentProcessOwnerStep2DeliverFragment newInstance(Rent rent) {
        RentProcessOwnerStep2DeliverFragment fragment = new RentProcessOwnerStep2DeliverFragment();

        Bundle bundle=new Bundle();
        bundle.putSerializable("rent",rent);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflar el layout para este fragmento
        View fragmentView = inflater.inflate(R.layout.fragment_rent_process_owner_step2_deliver, container, false);

        // Enlazar los widgets y otras variables
        imageViewToolbarBack = fragmentView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarWhatsapp = fragmentView.findViewById(R.id.imageView_ToolbarWhatsapp);
        imageViewToolbarHelp = fragmentView.findViewById(R.id.imageView_ToolbarHelp);
        imageViewProductImage = fragmentView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = fragmentView.findViewById(R.id.textView_ProductName);
        textViewStatusAndTotalPrice = fragmentView.findViewById(R.id.textView_StatusAndTotalPrice);
        linearLayoutValidateBankAccount = fragmentView.findViewById(R.id.linearLayout_ValidateBankAccount);
        textViewValidateMyBankAccount = fragmentView.findViewById(R.id.textView_ValidateMyBankAccount);
        buttonValidateMyBankAccount = fragmentView.findViewById(R.id.button_ValidateMyBankAccount);
        textViewMainText = fragmentView.findViewById(R.id.textView_MainText);
        circularImageViewLesseePhoto = fragmentView.findViewById(R.id.circularImageView_LesseePhoto);
        buttonSeeRentDetail = fragmentView.findViewById(R.id.button_SeeRentDetail);
        textViewManageProblem = fragmentView.findViewById(R.id.textView_ManageProblem);
        textViewOpenChat = fragmentView.findViewById(R.id.textView_OpenChat);

        // Without arguments rent stays null and loadViews throws, so newInstance is the only
        // supported way to build this fragment.
        if (getArguments()!=null){
            rent = (Rent) getArguments().getSerializable("rent");
        }

        // registerForActivityResult must be called before the fragment is started, and
        // onCreateView runs before onStart, so registering inside loadEvents works; loadViews
        // needs the span created there.
        loadEvents();
        loadViews();

        return fragmentView;
    }
    //endregion



    //region LoadEvents y LoadViews

    public final void loadEvents() {

        imageViewToolbarBack.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar();
        });

        imageViewToolbarWhatsapp.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickWhatsappToolbar();
        });

        imageViewToolbarHelp.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp();
        });

        // The launcher field is read when the button is tapped, so assigning it later in
        // loadEvents is enough.
        buttonValidateMyBankAccount.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).registerFirebaseEventClick(
                    RentProcessActivity.class.getSimpleName(), "boton añadir o validar cuenta bancaria",
                    null, null);
            ((RentProcessActivity) requireActivity()).cambiarPantalla(EditProfileDataBankAccountActivity.class,
                    TypeEntry.RIGHT, false, activityResultAddOrValidateBankAccount, null, false);
        });

        // The callback ignores the result code, so the rent is fetched again even when the user
        // backs out; the activity's avoidGetRentOnResume flag is set before wsGetRent is called.
        activityResultAddOrValidateBankAccount = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    ((RentProcessActivity) requireActivity()).avoidGetRentOnResume = true;
                    ((RentProcessActivity) requireActivity()).wsGetRent(rent.getId());
                }
        );

        // Receives taps only because loadViews sets LinkMovementMethod on textViewMainText.
        clickableSpanFreeShipping = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickFreeShipping();
            }
        };

        // Ticket, problem and chat taps carry no data; the activity's callback decides what each
        // one opens.
        buttonSeeRentDetail.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickSeeTicket();
        });

        textViewManageProblem.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickManageProblem();
        });

        textViewOpenChat.setOnClickListener(v -> {
            ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickOpenChat();
        });

    }

    public final void loadViews() {
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);

        textViewProductName.setText(rent.getProductName());

        textViewStatusAndTotalPrice.setText(
                getString(R.string.rent_process_owner_step2_status_price, rent.getRentBenefit().intValue() + "€"));

        // The warning is visible only when the status string equals ACCEPTED and the bank flag is
        // null or false. With status ACCEPTED and a null flag it shows; with a true flag, or any
        // other status, it is hidden.
        if (rent.getStatus().equals(StatusRent.ACCEPTED.name()) && (rent.getOwnerBankAccountReady() == null || !rent.getOwnerBankAccountReady())) {
            linearLayoutValidateBankAccount.setVisibility(View.VISIBLE);
        } else {
            linearLayoutValidateBankAccount.setVisibility(View.GONE);
        }

        // Escaped so markup characters in the lessee's name stay literal text; a null name becomes
        // "null".
        String lesseeNameHtml = TextUtils.htmlEncode(String.valueOf(rent.getLesseeUser().getName()));
        // HTML parsing treats the "\n\n" as ordinary whitespace, so only the <br/> tags produce
        // line breaks; this text is set even when the warning container is hidden.
        textViewValidateMyBankAccount.setText(HtmlCompat.fromHtml("⚠️ <b> Atención </b> ⚠️<br/>" +
                "<br/><b>" + lesseeNameHtml + " no va a poder realizar el pago</b>\n\nTu cuenta bancaria está pendiente de validación.<br/><br/>Termina de validarla para que las demás usuarias puedan" +
                " realizar alquileres de tus prendas.", HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Flag 0 is FROM_HTML_MODE_LEGACY; the span lookups below search the parsed text, with
        // tags already removed.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(HtmlCompat.fromHtml("Dile a <b>" + lesseeNameHtml + "</b> que " +
                "realice el pago del alquiler y que te envíe su dirección por el chat para poder enviarle la prenda, o que pase " +
                "a recogerla.<br/><br/>¡Y recuerda \uD83C\uDF81 <font color=#B97F0E>Envíos gratis</font> de ida y vuelta, nosotros te lo pagamos!",0));
        // The range starts where "Envíos gratis" is found and spans its 13 characters; if the
        // wording in the HTML changed, indexOf would return -1 and setSpan would throw.
        spanBuilder.setSpan(clickableSpanFreeShipping, spanBuilder.toString().indexOf("Envíos gratis"), spanBuilder.toString().indexOf("Envíos gratis") + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(-4620530), spanBuilder.toString().indexOf("Envíos gratis"), spanBuilder.toString().indexOf("Envíos gratis") + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewMainText.setText(spanBuilder);
        // Needed for the ClickableSpan to receive taps.
        textViewMainText.setMovementMethod(LinkMovementMethod.getInstance());

        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getLesseeUser().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewLesseePhoto);

        // Plain text, so the unescaped name is used.
        textViewOpenChat.setText("CHAT " + rent.getLesseeUser().getName());
    }

    //endregion

}
