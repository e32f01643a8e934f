/*
 * Shows the lessee's final rent step, switching between a "rate your experience" layout and a
 * thank-you layout according to rent.isHasBeenValued(). newInstance stores the Rent in the
 * argument bundle, and onCreateView binds every view, reads the Rent back, then calls loadEvents
 * and loadViews in that order. Every click is forwarded to the callback of the host
 * RentProcessActivity, so the fragment only works inside that activity; any other host makes the
 * casts throw ClassCastException.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

@SuppressLint("SetTextI18n")
public class RentProcessLesseeStep4AssessmentFragment extends Fragment {

    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarHelp;
    public LinearLayout linearLayourPendingAssessment;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewRateYourExperience;
    public TextView textViewThankYou;
    public CircularImageView circularImageViewOwnerPhoto;
    public TextView textViewWeHopeYouEnjoyed;
    public TextView textViewAssessText;
    public LinearLayout linearLayoutTicketRent;
    public TextView textViewAssessTextLarge;
    public Button buttonRateYourExperience;

    /**
     * Filled only from the "rent" argument in onCreateView; without arguments it stays null and
     * loadViews throws a NullPointerException, so instances should come from newInstance.
     */
    public Rent rent;

    /**
     * Keeping the Rent in the arguments rather than a field lets the fragment manager restore it
     * when the fragment is recreated; the key "rent" must match the one read in onCreateView.
     */
    public static RentProcessLesseeStep4AssessmentFragment newInstance(Rent rent) {
        RentProcessLesseeStep4AssessmentFragment rentProcessLesseeStep4AssessmentFragment = new RentProcessLesseeStep4AssessmentFragment();
        Bundle args = new Bundle();
        args.putSerializable("rent", rent);
        rentProcessLesseeStep4AssessmentFragment.setArguments(args);

        return rentProcessLesseeStep4AssessmentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rent_process_lessee_step4_assessment, container, false);

        //Elements global
        imageViewToolbarBack = rootView.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp = rootView.findViewById(R.id.imageView_ToolbarHelp);
        linearLayourPendingAssessment = rootView.findViewById(R.id.linearLayour_PendingAssessment);

        //Elements pending assessment
        imageViewProductImage = rootView.findViewById(R.id.imageView_ProductImage);
        textViewProductName = rootView.findViewById(R.id.textView_ProductName);
        textViewRateYourExperience = rootView.findViewById(R.id.textView_RateYourExperience);

        //Elements assessed
        textViewThankYou = rootView.findViewById(R.id.textView_ThankYou);
        circularImageViewOwnerPhoto = rootView.findViewById(R.id.circularImageView_OwnerPhoto);
        textViewWeHopeYouEnjoyed = rootView.findViewById(R.id.textView_WeHopeYouEnjoyed);
        textViewAssessText = rootView.findViewById(R.id.textView_AssessText);
        linearLayoutTicketRent = rootView.findViewById(R.id.linearLayout_TicketRent);
        textViewAssessTextLarge = rootView.findViewById(R.id.textView_AssessTextLarge);
        buttonRateYourExperience = rootView.findViewById(R.id.button_RateYourExperience);

        // getArguments() is null for a fragment built with the no-argument constructor and never
        // given arguments.
        if(getArguments() != null){
            rent = (Rent) getArguments().getSerializable("rent");
        }

        // Both methods use the fields bound above, so they must run after the findViewById calls;
        // loadViews also needs rent to have been read.
        loadEvents();
        loadViews();

        return rootView;
    }

    /*
        Metodo para cargar todos los eventos de click de los elementos.
     */
    public final void loadEvents() {
        //Elements global
        imageViewToolbarBack.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar());

        // requireActivity() throws IllegalStateException if the click arrives after the fragment
        // has been detached.
        imageViewToolbarHelp.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        //Elements pending assessment
        textViewRateYourExperience.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickRateExperience("text valorar experiencia"));

        //Elements assessed
        linearLayoutTicketRent.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickSeeTicket());

        buttonRateYourExperience.setOnClickListener(view -> ((RentProcessActivity)requireActivity()).getCallbackFragmentsProcess().onClickRateExperience("boton valorar experiencia"));
    }

    /*
        Metodo para cargar todos los elementos de la vista.
     */
    public final void loadViews(){
        //Pending
        linearLayourPendingAssessment.setVisibility(rent.isHasBeenValued()?View.GONE:View.VISIBLE);

        // Glide is given the application context, so the load is not bound to this fragment's
        // lifecycle; the same empty-avatar drawable serves as placeholder and as error image.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);
        textViewProductName.setText(rent.getProductName());

        //Valued
        textViewRateYourExperience.setVisibility(rent.isHasBeenValued()?View.GONE:View.VISIBLE);

        textViewThankYou.setVisibility(rent.isHasBeenValued()?View.VISIBLE:View.GONE);

        // getOwner() is dereferenced here and in both HTML texts below, so a rent without an owner
        // fails with a NullPointerException.
        Glide.with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewOwnerPhoto);

        textViewWeHopeYouEnjoyed.setVisibility(rent.isHasBeenValued()?View.VISIBLE:View.GONE);
        // The owner's name is concatenated into the markup and wrapped in bold tags, and
        // FROM_HTML_MODE_LEGACY turns those tags into styled text.
        textViewWeHopeYouEnjoyed.setText(HtmlCompat.fromHtml("Esperamos que hayas disfrutado tu experiencia con nosotros y con <b>" + rent.getOwner().getName() + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));

        textViewAssessText.setVisibility(rent.isHasBeenValued()?View.GONE:View.VISIBLE);
        textViewAssessText.setText(HtmlCompat.fromHtml("Valora tu experiencia y a <b>" + rent.getOwner().getName() + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));

        textViewAssessTextLarge.setVisibility(rent.isHasBeenValued()?View.GONE:View.VISIBLE);

        buttonRateYourExperience.setVisibility(rent.isHasBeenValued()?View.GONE:View.VISIBLE);
    }
}
