/*
 * Drives the profile screen of user 1 as seen by a freshly registered, signed-in user, against the
 * backend started for each test. Each test opens the screen through the same helper, which waits
 * for the profile and its products to load. The tests then compare the screen with the stored
 * profile, check the ratings list, or follow the report screen the profile opens. The backend
 * field lets tests seed rows before the screen opens and count stored rows afterwards.
 */
package talrinia.talrinia.com.talrinia.profile;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.comun.ReportUserActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrinia.talrinia.com.talrinia.profile.AccountFlow.alert;
import static talrinia.talrinia.com.talrinia.profile.AccountFlow.next;

/** Another user's profile, as a product's owner opens it (extra "idUser"), and reporting that user. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

    /**
     * Backend returned by Host.start for the current test; the tests use it to insert a rating row
     * and to read the userReports table.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        // The app's API client is fetched after the backend is running and before any screen is
        // built.
        ApiClientPHP.getClient(true);
    }

    /** Signs a new user in as the login screen does and opens the profile of the data file's first user. */
    private ProfileActivity openLucia() throws Exception {
        // A new account is the viewer, so the viewer is never user 1 and the block and report
        // controls apply to someone else.
        AccountFlow.signIn(AccountFlow.register("Vera"));
        // The id goes in as a long extra; the tapped-rater test later reads the opened screen's
        // idUser as a Long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("idUser", 1L);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The wait needs both the visible container and at least one product. The helper therefore
        // relies on user 1 owning a product in the seed data, because an empty product list would
        // never satisfy the condition.
        Host.waitFor(() -> profile.coordinatorLayoutContainer.getVisibility() == View.VISIBLE && !profile.listUserProducts.isEmpty());
        return profile;
    }

    /** Name, member-since date, products, ratings and area of the user as stored; blocking is kept on the device. */
    @Test
    public void anotherUsersProfile() throws Exception {
        ProfileActivity profile = openLucia();
        // Fetched straight from the backend, without a token, as the reference that the screen's
        // values are compared to.
        JsonObject stored = AccountFlow.call("GET", "profile/1", null, null);
        assertEquals(Backend.str(stored, "visualName"), profile.textViewUserName.getText().toString());
        assertEquals("10 de enero de 2026", profile.textViewPartOfTalriniaSince.getText().toString());
        // The tab counter must show the stored count as text, and the loaded list must hold that
        // many products; for example, a stored 3 means "3" on the tab and three list entries.
        assertEquals(stored.get("closetProducts").getAsString(), profile.textViewTabNumMisProductos.getText().toString());
        assertEquals(stored.get("closetProducts").getAsInt(), profile.listUserProducts.size());
        assertEquals(stored.get("ratings").getAsString(), profile.textViewTabNumValoraciones.getText().toString());

        // The map is checked only after getMapAsync has delivered it. Its camera must target the
        // stored latitude to within 1e-6, and a map style must be set.
        assertEquals(View.VISIBLE, profile.mapView.getVisibility());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        profile.mapView.getMapAsync(map::set);
        Host.waitFor(() -> map.get() != null);
        assertEquals(40.4168, map.get().getCameraPosition().target.latitude, 1e-6);
        assertTrue(map.get().getMapStyle() != null);

        // Blocking goes through a confirm dialog. Success shows as the label switching to the
        // unblock text and as the id "1", held as a string, appearing in the device's blocked
        // list.
        profile.textViewBlockUnblockUser.performClick();
        AccountFlow.confirm();
        Host.waitFor(() -> "Desbloquear Usuario".equals(profile.textViewBlockUnblockUser.getText().toString()));
        assertTrue(Utilities.getUsersBlocked().contains("1"));
    }

    /** Ratings tab: a tap on the rater's photo right after the list was reloaded, before its layout, does nothing; then it opens her profile. */
    @Test
    public void tapOnARatersPhotoWhileTheRatingsReload() throws Exception {
        // A five-star rating by user 2 of user 1 is inserted before the screen opens, so the
        // ratings tab shows exactly one row.
        JsonObject rating = new JsonObject();
        rating.addProperty("rating", 5);
        rating.addProperty("createdDate", "2026-03-02T18:30:00.000+01:00");
        rating.addProperty("commentary", "Vestido impecable y muy puntual");
        rating.addProperty("userEvaluatorId", 2);
        rating.addProperty("userEvaluatedId", 1);
        rating.addProperty("userEvaluatorName", "Marta");
        backend.insert("assessments", rating, "id");
        ProfileActivity profile = openLucia();
        profile.linearLayoutTabValoraciones.performClick();
        Host.waitFor(() -> profile.recyclerViewUserAssessments.getChildCount() == 1);

        // After notifyDataSetChanged and before the next layout pass, RecyclerView gives the bound
        // holders no adapter position. A tap in that window must start no screen.
        profile.recyclerViewUserAssessments.getAdapter().notifyDataSetChanged();   // as the reload does
        profile.recyclerViewUserAssessments.getChildAt(0).findViewById(R.id.circularImageView_EvaluatorPhoto).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());

        // Once the layout pass has run, the same tap must open the rater's profile, with idUser 2
        // taken from userEvaluatorId.
        Host.waitFor(() -> !profile.recyclerViewUserAssessments.isLayoutRequested());
        profile.recyclerViewUserAssessments.getChildAt(0).findViewById(R.id.circularImageView_EvaluatorPhoto).performClick();
        assertEquals(2L, next(profile, ProfileActivity.class).idUser.longValue());
    }

    /** The report needs a reason; with one it is stored and the screen closes. */
    @Test
    public void reportAUser() throws Exception {
        ProfileActivity profile = openLucia();
        profile.textViewReportUser.performClick();
        ReportUserActivity report = next(profile, ReportUserActivity.class);
        // Waits for the no-connection view to be gone before using the form.
        Host.waitFor(() -> report.withoutConexionView.getVisibility() == View.GONE);
        report.buttonSendReport.performClick();
        assertEquals("Debe seleccionar un m\u00f3tivo", alert());

        // Spinner position 2 is expected to be stored as idReason 2.
        report.spinnerReasons.setSelection(2);
        report.editTextDescriptionDetail.setText("No devolvió el vestido");
        // Counting the rows before the valid send lets the test check that exactly one report is
        // added.
        int before = backend.table("userReports").size();
        report.buttonSendReport.performClick();
        Host.waitFor(report::isFinishing);
        assertEquals("Hemos recibido tu reporte. Lo revisaremos lo antes posible.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, backend.table("userReports").size());
        // The new row is found by its description rather than by id. It must name user 1 as the
        // reported user and carry the chosen reason.
        JsonObject stored = backend.table("userReports").values().stream()
                .filter(r -> "No devolvió el vestido".equals(Backend.str(r, "descriptionDetail"))).findFirst().get();
        assertEquals(1, stored.get("idUser").getAsLong());
        assertEquals(2, stored.get("idReason").getAsLong());
    }
}
