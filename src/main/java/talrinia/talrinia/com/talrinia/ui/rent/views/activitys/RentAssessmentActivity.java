/*
 * Shows a screen where a user rates the other party of a rental and can give optional feedback on
 * the app, then posts that assessment. On creation it reads a rental id and an entry type from the
 * intent extras and wires the click handlers. On each resume it fetches the rental, and the form
 * becomes visible only after that fetch succeeds, because the header text and the save handler
 * both read the loaded rent. Tapping a face stores an app rating from 1 to 5 in the shared
 * assessment object; the save button fills in the remaining fields and sends it. A successful send
 * finishes with RESULT_OK, back navigation finishes with RESULT_CANCELED, and a 401 from either
 * request opens the login type screen.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentAssessment;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Suppressed because the rating prompt is built by concatenating a fixed Spanish sentence with the
 * user's name.
 */
@SuppressLint("SetTextI18n")
public class RentAssessmentActivity extends BaseActivity {

    //Views
    public ImageView imageViewToolbarBack;
    /**
     * Shown in place of nestedScrollViewContainer while the rental is loading or has failed to
     * load; the code always toggles the two views together.
     */
    public WithoutConexionView withoutConexionView;
    public NestedScrollView nestedScrollViewContainer;
    public ImageView imageViewExperienceVeryBad, imageViewExperienceBad, imageViewExperienceRegular;
    public ImageView imageViewExperienceGood, imageViewExperienceVeryGood;
    public TextView textViewRateUser;
    public CircularImageView circularImageViewUserPhoto;
    public RatingBar ratingBarPunctuationUserRating;
    public EditText editTextPunctuationUserCommentary, editTextOpinionExtra;
    public Button buttonSaveRate;

    //Variables
    public final RentAssessment assessment = new RentAssessment();
    /**
     * Passed to finishActivityWithBackTypeEntry when the screen closes. Defaults to NONE when the
     * extra is missing, but stays null if the intent has no extras at all.
     */
    public TypeEntry typeClose;
    public Long idRent;
    /**
     * Null until getRentWS gets a successful response; showDataEvaluation and the save handler
     * both dereference it.
     */
    public Rent rent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_rate);

        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        nestedScrollViewContainer = findViewById(R.id.nestedScrollView_Container);
        imageViewExperienceVeryBad = findViewById(R.id.imageView_ExperienceVeryBad);
        imageViewExperienceBad = findViewById(R.id.imageView_ExperienceBad);
        imageViewExperienceRegular = findViewById(R.id.imageView_ExperienceRegular);
        imageViewExperienceGood = findViewById(R.id.imageView_ExperienceGood);
        imageViewExperienceVeryGood = findViewById(R.id.imageView_ExperienceVeryGood);
        textViewRateUser = findViewById(R.id.textView_RateUser);
        circularImageViewUserPhoto = findViewById(R.id.circularImageView_UserPhoto);
        ratingBarPunctuationUserRating = findViewById(R.id.ratingBar_PunctuationUserRating);
        editTextPunctuationUserCommentary = findViewById(R.id.editText_PunctuationUserCommentary);
        editTextOpinionExtra = findViewById(R.id.editText_OpinionExtra);
        buttonSaveRate = findViewById(R.id.button_SaveRate);

        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        // Recuperamos los extras:
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            // The extra is read with a cast, so any value stored under "typeClose" must be a
            // TypeEntry.
            typeClose = (extras.containsKey("typeClose") ? (TypeEntry) extras.getSerializable("typeClose") : TypeEntry.NONE);
            // Stays null when the extra is absent; getRentWS takes a primitive long, so onResume
            // then loads nothing.
            idRent =  extras.containsKey("idRent") ? extras.getLong("idRent") : null;
        }

        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so returning from another screen reloads
        // the rental and briefly hides the form again.
        if (idRent != null)
            getRentWS(idRent);
    }

    /**
     * Skips the default back handling so the caller always receives an explicit RESULT_CANCELED
     * before the activity finishes.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        backToActivityWithResult(null);
    }

    public final void loadEvents() {
        // Routes the toolbar arrow through onBackPressed so both exits report the same cancelled
        // result.
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());

        // Each face passes its position on a 1 (very bad) to 5 (very good) scale, and that number
        // becomes the app rating.
        imageViewExperienceVeryBad.setOnClickListener(v -> marcarExperiences(1));
        imageViewExperienceBad.setOnClickListener(v -> marcarExperiences(2));
        imageViewExperienceRegular.setOnClickListener(v -> marcarExperiences(3));
        imageViewExperienceGood.setOnClickListener(v -> marcarExperiences(4));
        imageViewExperienceVeryGood.setOnClickListener(v -> marcarExperiences(5));

        // Assumes rent is already loaded; the form that holds this button is only made visible by
        // showDataEvaluation after a successful fetch.
        buttonSaveRate.setOnClickListener(v -> {
            assessment.setRentId(rent.getId());
            // The cast drops any fraction, so a bar value of 3.5 is sent as 3.
            assessment.setRating((int) ratingBarPunctuationUserRating.getRating());
            assessment.setCommentary(editTextPunctuationUserCommentary.getText().toString());

            // isMine means the current user owns the rental, so the owner evaluates the lessee;
            // otherwise the roles are swapped. This matches the person named in
            // showDataEvaluation.
            if (rent.isMine()) {
                assessment.setUserEvaluatorId(rent.getOwner().getOwnerId());
                assessment.setUserEvaluatedId(rent.getLesseeUserId());
            } else {
                assessment.setUserEvaluatorId(rent.getLesseeUserId());
                assessment.setUserEvaluatedId(rent.getOwner().getOwnerId());
            }

            assessment.setAppCommentary(editTextOpinionExtra.getText().toString());

            // Guardamos la nueva valoración:
            buttonSaveRate.setEnabled(false);
            // The button was just disabled to block duplicate submissions. sendAssessmentWS
            // re-enables it on every error path, and on success the activity finishes.
            sendAssessmentWS(assessment);
        });
    }

    /**
     * Swaps the loading or error view for the form, then names and shows the avatar of the other
     * party: the lessee when the user owns the rental, otherwise the owner.
     */
    public final void showDataEvaluation() {
        withoutConexionView.setVisibility(View.GONE);
        nestedScrollViewContainer.setVisibility(View.VISIBLE);

        if (rent.isMine()) {
            textViewRateUser.setText("Puntua a " + rent.getLesseeUser().getName() +
                    " y si lo deseas puedes dejar un comentario en su perfil público:");

            // Mostramos el avatar del usuario:
            Glide.with(MyApplication.getAppContext())
                    .load(Utilities.getImageToLoad(rent.getLesseeUser().getAvatarUrl()))
                    .placeholder(R.drawable.ic_avatar_vacio_redondo)
                    .centerCrop()
                    .into(circularImageViewUserPhoto);

        } else {
            textViewRateUser.setText("Puntua a " + rent.getOwner().getName() +
                    " y si lo deseas puedes dejar un comentario en su perfil público:");

            // Mostramos el avatar del usuario:
            Glide.with(MyApplication.getAppContext())
                    .load(Utilities.getImageToLoad(rent.getOwner().getAvatarUrl()))
                    .placeholder(R.drawable.ic_avatar_vacio_redondo)
                    .centerCrop()
                    .into(circularImageViewUserPhoto);
        }
    }

    /**
     * Resets all five faces to their off icons before lighting the chosen one, so at most one face
     * is highlighted. A value outside 1–5 leaves every face off but is still stored.
     */
    public final void marcarExperiences(Integer experience) {
        imageViewExperienceVeryBad.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_very_bad_off));
        imageViewExperienceBad.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_bad_off));
        imageViewExperienceRegular.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_regular_off));
        imageViewExperienceGood.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_good_off));
        imageViewExperienceVeryGood.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_very_good_off));

        if (experience == 1) {
            imageViewExperienceVeryBad.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_very_bad_on));
        } else if (experience == 2) {
            imageViewExperienceBad.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_bad_on));
        } else if (experience == 3) {
            imageViewExperienceRegular.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_regular_on));
        } else if (experience == 4) {
            imageViewExperienceGood.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_good_on));
        } else if (experience == 5) {
            imageViewExperienceVeryGood.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_face_very_good_on));
        }

        // This rates the app experience and is separate from the RatingBar value, which rates the
        // other user. It stays at whatever RentAssessment holds by default until a face is tapped.
        assessment.setAppRating(experience);
    }

    /**
     * Only checks whether the argument is null; the result intent carries no extras. Example: the
     * back arrow passes null, which gives RESULT_CANCELED, while a saved assessment gives
     * RESULT_OK.
     */
    public void backToActivityWithResult(RentAssessment assessment) {
        Intent intent = new Intent();

        // Enviamos a la activity anterior si se ha producido el cambio o no:
        if (assessment != null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }

        // Hands over the entry type received in the extras, which may be null as noted on the
        // field.
        finishActivityWithBackTypeEntry(typeClose);
    }

    /*
          - * * * * * * * * * * * * * * * * * * -
          |              * Web Service *         |
          - * * * * * * * * * * * * * * * * * - */

    private void getRentWS(long idRent) {
        // The content stays hidden until a response arrives, so no field can be used while rent is
        // still null or stale.
        withoutConexionView.setVisibility(View.VISIBLE);
        nestedScrollViewContainer.setVisibility(View.GONE);

        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Rent> callWS = apiInterface.getRent(idRent);
        callWS.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call, @NonNull Response<Rent> response) {
                // Only a successful response assigns rent; errors and failures leave the previous
                // value in place.
                if (response.isSuccessful()) {
                    // Recuperamos del body el objeto alquiler:
                    rent = response.body();

                    // Cargamos los datos:
                    showDataEvaluation();

                } else {
                    // An unauthorized response sends the user to the login type screen with the
                    // REQUEST_LOGIN request code instead of showing an error.
                    if (response.code() == 401) {
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        // For any other HTTP error, shows a retry message in place of the form and
                        // records the full response text in Crashlytics.
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar la información del alquiler. Vuelva a intentarlo más tarde.");
                        nestedScrollViewContainer.setVisibility(View.GONE);
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rent> call, @NonNull Throwable t) {
                // Reached when the request could not complete or the response could not be read;
                // the message asks the user to check the connection.
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se ha podido recuperar la información del alquiler. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                nestedScrollViewContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Posts the assessment built by the save handler. The final parameter is captured by the
     * callback so the same object can be returned on success.
     */
    public final void sendAssessmentWS(final RentAssessment assessment) {
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<RentAssessment> callWS = apiInterface.createAssessment(assessment);
        callWS.enqueue(new Callback<RentAssessment>() {
            @Override
            public void onResponse(@NonNull Call<RentAssessment> call, @NonNull Response<RentAssessment> response) {
                if (response.isSuccessful()) {
                    // Logs the completed rating as an analytics event with the server's response
                    // body before the user is thanked and the screen closes.
                    registerFirebaseEventClick(RentAssessmentActivity.class.getSimpleName(), "boton guardar valoracion", response.body(), "rent_rate_done");

                    // Mostramos un mensaje de confirmación:
                    mostrarMensajeToastAUsuario("Gracias por dejar tu opinión.");

                    // Volvemos a la pantalla anterior:
                    backToActivityWithResult(assessment);

                } else {
                    // Every non-success outcome re-enables the save button so the user can retry,
                    // including the 401 case that opens the login screen.
                    buttonSaveRate.setEnabled(true);
                    if (response.code() == 401) {
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        // Mostramos un mensaje informando que no ha sido posible enviar la valoración:
                        mostrarMensaje("Error", "No se ha podido enviar su valoración. Compruebe su conexión e inténtelo de nuevo.");
                        // Only the status code is recorded here, unlike getRentWS, which records
                        // the whole response.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<RentAssessment> call, @NonNull Throwable t) {
                // Re-enabled here too, because the send was never acknowledged and the same
                // assessment can be submitted again.
                buttonSaveRate.setEnabled(true);
                // Mostramos un mensaje informando que no ha sido posible enviar la valoración:
                mostrarMensaje("Error", "No se ha podido enviar su valoración. Compruebe su conexión e inténtelo de nuevo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
