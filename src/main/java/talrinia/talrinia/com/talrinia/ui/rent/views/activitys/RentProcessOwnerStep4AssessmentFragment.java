/*
 * Shows the owner's last step of a rent: rating the renter, opening the rent ticket and claiming
 * the deposit. The rent arrives through newInstance arguments and is read back in onCreateView
 * before loadEvents and loadViews run, and both of those depend on it. loadViews switches between
 * two groups of views on rent.isHasBeenValued(): when the rent is rated, the thank-you and "hope
 * you enjoyed" texts show; otherwise the pending-assessment block, the rate prompts and the rate
 * button show. Most taps are forwarded to RentProcessActivity's process callback. The deposit link
 * instead logs a Firebase event and opens a ManageProblemDialog that offers WhatsApp, email or the
 * in-app bail screen.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.ui.rent.RentBailActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackManageProblemDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.ManageProblemDialog;

public class RentProcessOwnerStep4AssessmentFragment extends Fragment {    //region VARIABLES
    public Rent rent;
    //endregion

    //region VIEWS
    public ImageView imageViewToolbarBack;
    public ImageView imageViewToolbarHelp;
    public LinearLayout linearLayourPendingAssessment;
    public ImageView imageViewProductImage;
    public TextView textViewProductName;
    public TextView textViewRateYourExperience;
    public TextView textViewThankYou;
    public CircularImageView circularImageViewLesseePhoto;
    public TextView textViewWeHopeYouEnjoyed;
    public TextView textViewAssessText;
    public LinearLayout linearLayoutTicketRent;
    public TextView textViewManageBail;
    public TextView textViewAssessTextLarge;
    public Button buttonRateYourExperience;
    //endregion

    //region CONSTRUCTOR
    public RentProcessOwnerStep4AssessmentFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the rent under the key "rent", which must match the key read in onCreateView; Rent
     * must be Serializable to be put in the Bundle.
     */
    public static RentProcessOwnerStep4AssessmentFragment newInstance(Rent rent) {
        RentProcessOwnerStep4AssessmentFragment fragment = new RentProcessOwnerStep4AssessmentFragment();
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
        View view = inflater.inflate(R.layout.fragment_rent_process_owner_step4_assessment, container, false);

        //ENLAZAMOS LOS ELEMENTOS VISUALES A SUS VARIABLES
        imageViewToolbarBack = view.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarHelp = view.findViewById(R.id.imageView_ToolbarHelp);
        linearLayourPendingAssessment = view.findViewById(R.id.linearLayour_PendingAssessment);
        imageViewProductImage = view.findViewById(R.id.imageView_ProductImage);
        textViewProductName = view.findViewById(R.id.textView_ProductName);
        textViewRateYourExperience= view.findViewById(R.id.textView_RateYourExperience);
        textViewThankYou = view.findViewById(R.id.textView_ThankYou);
        circularImageViewLesseePhoto = view.findViewById(R.id.circularImageView_LesseePhoto);
        textViewWeHopeYouEnjoyed = view.findViewById(R.id.textView_WeHopeYouEnjoyed);
        textViewAssessText = view.findViewById(R.id.textView_AssessText);
        linearLayoutTicketRent = view.findViewById(R.id.linearLayout_TicketRent);
        textViewManageBail = view.findViewById(R.id.textView_ManageBail);
        textViewAssessTextLarge = view.findViewById(R.id.textView_AssessTextLarge);
        buttonRateYourExperience = view.findViewById(R.id.button_RateYourExperience);

        //SI EXISTEN BUNDLES LOS OBTENEMOS
        if (getArguments() != null) {
            // Without arguments, rent stays as it is (null on a new instance), and loadViews would
            // then have no rent to read.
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
        // Each handler looks up the host at tap time and casts it to RentProcessActivity, so the
        // fragment must be hosted by that activity; requireActivity throws if the fragment is
        // detached.
        imageViewToolbarBack.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickBackToolbar());

        imageViewToolbarHelp.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickHelp());

        // The rate text and the rate button both call onClickRateExperience and differ only in the
        // label string passed, which tells the callback which control was tapped.
        textViewRateYourExperience.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickRateExperience("text valorar experiencia"));

        linearLayoutTicketRent.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickSeeTicket());

        textViewManageBail.setOnClickListener(v -> {
            // Skips the whole action when the fragment has no activity or that activity is
            // finishing, so neither the analytics call nor the dialog runs against a window that
            // is going away.
            if (getActivity() != null && !getActivity().isFinishing()) {
                //registramos en firebase
                ((RentProcessActivity)RentProcessOwnerStep4AssessmentFragment.this.requireActivity()).registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), "boton gestionar fianza", rent, "access_deposit");

                //mostramos el dialog
                Dialog dialog = new ManageProblemDialog.Builder(getActivity())
                        .isCancellable(true)
                        .setMessage("¿Por donde desea reclamar la fianza?")
                        .setCallbackManageProblemDialog(new ICallbackManageProblemDialog() {
                            @Override
                            public void onClickWhatsapp() {
                                // The try block covers both building the view intent and starting
                                // it; startActivity throws ActivityNotFoundException when nothing
                                // can handle the link, and that case is caught and shown as a
                                // message through the host activity.
                                try
                                {
                                    Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + "+34600000000");
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);

                                    startActivity(i);
                                }
                                catch(Exception e)
                                {
                                    //si falla mostramos un mensaje
                                    ((RentProcessActivity) RentProcessOwnerStep4AssessmentFragment.this.requireActivity()).mostrarMensaje("Vestora", "No se ha encontrado la aplicación de WhatsApp instalada en su dispositivo o se produjo un problema al abrirla");
                                }
                            }

                            // Sends the deposit claim by email through a chooser restricted to
                            // mail apps.
                            @Override
                            public void onClickEmail() {
                                //abrimos la app de mail predeterminada del usuario para enviar un mensaje de correo

                                Intent email = new Intent(Intent.ACTION_SENDTO);
                                // The ACTION_SENDTO intent with a bare mailto: URI is used only as
                                // a selector, so that the chooser lists mail apps alone, while the
                                // ACTION_SEND intent carries the recipient, the subject and the
                                // body.
                                email.setData(Uri.parse("mailto:"));
                                Intent emailMessage = new Intent(Intent.ACTION_SEND);
                                emailMessage.putExtra(Intent.EXTRA_EMAIL, new String[]{"atencionalcliente@vestora.example"});
                                emailMessage.putExtra(Intent.EXTRA_SUBJECT, "Reclamar fianza en alquiler");
                                // The body quotes the rent id after a fixed prefix and a hyphen,
                                // so rent 42 appears as that prefix followed by "-42", letting
                                // support identify the rent.
                                emailMessage.putExtra(Intent.EXTRA_TEXT, "Hola. Me gustaría reclamar la fianza en el alquiler con referencia \"Vestora-" + rent.getId() +"\" por los siguientes motivos....");
                                emailMessage.setSelector(email);
                                startActivity(Intent.createChooser(emailMessage, "Reclamar fianza en alquiler"));
                            }

                            // Opens the in-app bail screen for this rent instead of leaving the
                            // app.
                            @Override
                            public void onClickApp() {
                                // The bail screen receives the rent id under "idRent" and
                                // TypeEntry.LEFT under "typeClose", while the navigation call
                                // itself is given TypeEntry.RIGHT.
                                Bundle extras = new Bundle();
                                extras.putLong("idRent", rent.getId());
                                extras.putSerializable("typeClose", TypeEntry.LEFT);
                                ((RentProcessActivity) requireActivity()).cambiarPantalla(RentBailActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
                            }
                        })
                        .build();
                // The window size is set after show(), so MATCH_PARENT in both directions makes
                // the dialog cover the whole screen; getWindow can return null, hence the check.
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });

        // Passes the button's own label so the callback can tell this tap apart from the rate text
        // above.
        buttonRateYourExperience.setOnClickListener(v -> ((RentProcessActivity) requireActivity()).getCallbackFragmentsProcess().onClickRateExperience("boton valorar experiencia"));
    }

    /**
     * Requires rent and its renter to be non-null. Each visibility below follows isHasBeenValued:
     * when it is true, the pending block, the rate text, both assess texts and the rate button are
     * GONE, and the thank-you and "hope you enjoyed" texts are VISIBLE. When it is false, the
     * reverse holds.
     */
    public final void loadViews() {
        // linear del pending assessment solo si no ha sido valorado
        linearLayourPendingAssessment.setVisibility(rent.isHasBeenValued() ? View.GONE : View.VISIBLE);

        // imagen del producto alquilado
        Glide
                .with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getProductImage()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(imageViewProductImage);

        //nombre del producto
        textViewProductName.setText(rent.getProductName());

        //texto valorar tu experiencia si no tiene valoracion, gracias si lo tiene
        textViewRateYourExperience.setVisibility(rent.isHasBeenValued() ? View.GONE : View.VISIBLE);
        // The thank-you text is shown exactly when the rate-your-experience text above is hidden,
        // so only one of the two is ever visible.
        textViewThankYou.setVisibility(rent.isHasBeenValued() ? View.VISIBLE : View.GONE);

        // foto del arrendatario
        Glide
                .with(MyApplication.getAppContext())
                .load(Utilities.getImageToLoad(rent.getLesseeUser().getAvatarUrl()))
                .error(R.drawable.ic_avatar_vacio)
                .placeholder(R.drawable.ic_avatar_vacio)
                .into(circularImageViewLesseePhoto);

        // texto de esperamos que hayas disfutado: si ha sido valorado
        textViewWeHopeYouEnjoyed.setVisibility(rent.isHasBeenValued() ? View.VISIBLE : View.GONE);
        // The text is set whether or not the view is visible; the renter's name is placed inside
        // <b> so that it renders bold.
        String msgEnjoyed = "Esperamos que hayas disfrutado tu experiencia con nosotros y con <b>" + rent.getLesseeUser().getName() + "</b>";
        textViewWeHopeYouEnjoyed.setText(HtmlCompat.fromHtml(msgEnjoyed, 0));

        //texto valorar tu experiencia y al arrendatario : si no ha sido valorado
        textViewAssessText.setVisibility(rent.isHasBeenValued() ? View.GONE : View.VISIBLE);
        // This prompt is filled in the same way, but it is visible only while the rent has not
        // been rated.
        String msgAssess = "Valora tu experiencia y a <b>" + rent.getLesseeUser().getName() + "</b>";
        textViewAssessText.setText(HtmlCompat.fromHtml(msgAssess, 0));

        //texto general de valorar experiencia : solo si no ha sido valorado
        textViewAssessTextLarge.setVisibility(rent.isHasBeenValued() ? View.GONE : View.VISIBLE);

        //boton de valorar : si no ha sido valorado
        buttonRateYourExperience.setVisibility(rent.isHasBeenValued() ? View.GONE : View.VISIBLE);
    }
    //endregion
}
