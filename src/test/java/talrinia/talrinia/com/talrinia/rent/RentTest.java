/*
 * Walks the rent process under Robolectric for both sides against the backend from Host.start.
 * setUp logs in the demo owner of product 1, registers a new lessee and files a request, keeping
 * its id in rentId. Tests then move the rent along partly through the screens (RentProcessActivity
 * and its step fragments) and partly by calling the REST endpoints directly. signIn swaps which
 * user the app acts as. After each step the rent's status is read straight from the server. leave
 * and the Dispatcher waits check that answers arriving after a screen is destroyed do no harm.
 */
package talrinia.talrinia.com.talrinia.rent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.home.HomeScreen;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentBailActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentDetailActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentManageProblemActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentAssessmentActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentListActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessLesseeStep0CancelFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessLesseeStep1RequestFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessLesseeStep2DeliverFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessLesseeStep3ReturnFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessLesseeStep4AssessmentFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessOwnerStep0CancelFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessOwnerStep0RejectFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessOwnerStep1RequestFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessOwnerStep2DeliverFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessOwnerStep3ReturnFragment;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessOwnerStep4AssessmentFragment;
import talrinia.talrinia.com.talrinia.util.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rents from the drawer: the process step by step for owner and lessee, payment, return code, ratings, bail, problem. */
@RunWith(RobolectricTestRunner.class)
public class RentTest {

    /**
     * One client is shared by all of the test's direct REST calls; the app's calls go through
     * ApiClientPHP instead.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private Backend backend;
    /**
     * Token objects from authenticate; their accessToken is sent as the Bearer header.
     */
    private JsonObject owner, lessee;
    /**
     * The rent under test; some tests replace it with a newer request.
     */
    private long rentId;

    @Before
    public void setUp() throws Exception {
        // Order matters: the lessee must exist before request, which files the rent under the
        // lessee's token.
        backend = Host.start();
        // Lucía (demo user of the data file) owns the party dress, product 1 (bail 60€); a new lessee requests it.
        owner = login("lucia@example.com", "lucia1234");
        lessee = account("lessee");
        rentId = request(1);
    }

    /** The lessee's request for the product, as the product screen sends it: the rent's id. */
    private long request(long productId) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("productId", String.valueOf(productId));
        call("POST", "rents/requestRent", request, lessee);
        for (JsonElement rent : call("GET", "rents", null, lessee).getAsJsonArray()) {
            if (rent.getAsJsonObject().get("productId").getAsLong() == productId) return rent.getAsJsonObject().get("id").getAsLong();
        }
        throw new AssertionError("no rent stored");
    }

    /**
     * Resets the paid flag so that no later test finds payments accepted.
     */
    @After
    public void tearDown() {
        Host.setStripePaid(false);
    }

    /** Drawer -> rents -> the request: the owner accepts, is told to add her bank account; the lessee sees step 2. */
    @Test
    public void ownerAcceptsAndLesseeSeesPaymentStep() throws IOException {
        // Marta (demo user) owns product 2 and, in these tests, never adds a bank account.
        owner = login("marta@example.com", "marta1234");
        // Files a second request, for product 2, and keeps its id; the rent from setUp stays on
        // the server untouched.
        rentId = request(2);
        signIn(owner);
        HomeActivity home = HomeScreen.open();
        home.menuDrawerView.linearLayoutRents.performClick();
        RentListActivity list = next(home, RentListActivity.class);
        // A retry and a rent broadcast fetch the list while it loads: every answer in, each rent is listed once.
        Dispatcher calls = ((OkHttpClient) ApiClientPHP.getClient(false).callFactory()).dispatcher();
        // Two extra fetches overlap the screen's own load, so answers can arrive in any order.
        list.wsGetListRents();
        list.wsGetListRents();
        Host.waitFor(() -> calls.runningCallsCount() == 0 && list.swipeRefreshLayout.getVisibility() == View.VISIBLE);
        // Whatever the order of the three answers, the rent appears in the active list exactly
        // once.
        assertEquals(1, list.arrayListRentsActive.stream().filter(r -> r.getId() == rentId).count());
        RecyclerView active = list.recyclerViewRentsActive;
        // The row is picked by its index in the list data, which matches the child index while the
        // first rows are laid out.
        View row = active.getChildAt(list.arrayListRentsActive.indexOf(list.arrayListRentsActive.stream().filter(r -> r.getId() == rentId).findFirst().get()));
        assertEquals("Aceptar", ((TextView) row.findViewById(R.id.textView_Action)).getText().toString());
        row.performClick();
        RentProcessActivity process = next(list, RentProcessActivity.class);

        RentProcessOwnerStep1RequestFragment step1 = shown(process, RentProcessOwnerStep1RequestFragment.class);
        step1.buttonAccept.performClick();
        RentProcessOwnerStep2DeliverFragment step2 = shown(process, RentProcessOwnerStep2DeliverFragment.class);
        assertEquals(View.VISIBLE, step2.linearLayoutValidateBankAccount.getVisibility());
        // The accept went through on the server even though the owner still has no bank account.
        assertEquals("ACCEPTED", status(owner));

        signIn(lessee);
        RentProcessLesseeStep2DeliverFragment lesseeStep2 = shown(open(), RentProcessLesseeStep2DeliverFragment.class);
        // The pay button shows the amount charged to the lessee.
        assertEquals("PAGAR 8€", lesseeStep2.buttonPay.getText().toString());
        lesseeStep2.buttonPay.performClick();
        Host.waitFor(() -> alert() != null);
        // Paying is refused, with an alert, while the owner has no bank account.
        assertTrue(alert(), alert().contains("tiene que validar su cuenta bancaria"));
    }

    @Test
    public void ownerRejectsThenDeletesTheRequest() throws IOException {
        signIn(owner);
        RentProcessActivity process = open();
        shown(process, RentProcessOwnerStep1RequestFragment.class).textViewReject.performClick();
        shown(process, RentProcessOwnerStep0RejectFragment.class).buttonDelete.performClick();
        // After deleting, the screen opens another one; the wait ends once that has happened.
        Host.waitFor(() -> shadowOf(process).getNextStartedActivity() != null);
        assertEquals("REJECTED", status(lessee));
        // The deleted request is gone from every rent of the owner's list.
        for (JsonElement rent : call("GET", "rents", null, owner).getAsJsonArray()) {
            assertTrue(rent.getAsJsonObject().get("id").getAsLong() != rentId);
        }
    }

    @Test
    public void lesseeCancelsTheRequest() throws IOException {
        signIn(lessee);
        RentProcessActivity process = open();
        shown(process, RentProcessLesseeStep1RequestFragment.class).buttonCancelRequest.performClick();
        shown(process, RentProcessLesseeStep0CancelFragment.class);
        assertEquals("CANCELED", status(owner));
        // Not the lessee's step: the owner can no longer accept it.
        assertEquals(400, code("POST", "rents/" + rentId + "/accept", null, owner));
    }

    /** The owner deletes the canceled request and leaves the screen before the answer: no crash, the request is deleted. */
    @Test
    public void ownerDeletesTheCanceledRequestAndLeaves() throws IOException {
        // The lessee cancels through the API, so the owner's screen opens on the cancel step.
        call("POST", "rents/" + rentId + "/cancel", null, lessee);
        signIn(owner);
        ActivityController<RentProcessActivity> screen = screen();
        shown(screen.get(), RentProcessOwnerStep0CancelFragment.class).buttonDelete.performClick();
        leave(screen);
        for (JsonElement rent : call("GET", "rents", null, owner).getAsJsonArray()) {
            assertTrue(rent.getAsJsonObject().get("id").getAsLong() != rentId);
        }
    }

    /** Each step's request answered after its screen was left (accept, pay, return code, cancel): no crash, the server did it. */
    @Test
    public void stepsAnsweredAfterLeavingTheScreen() throws IOException {
        signIn(owner);
        ActivityController<RentProcessActivity> screen = screen();
        // Each step is clicked and the screen is left before its answer, then the server's status
        // is checked.
        shown(screen.get(), RentProcessOwnerStep1RequestFragment.class).buttonAccept.performClick();
        leave(screen);
        assertEquals("ACCEPTED", status(owner));

        bankAccount(owner);
        signIn(lessee);
        // Unpaid, the pay call leaves the rent in PAYMENT_REQUEST.
        shown((screen = screen()).get(), RentProcessLesseeStep2DeliverFragment.class).buttonPay.performClick();
        leave(screen);
        assertEquals("PAYMENT_REQUEST", status(lessee));

        Host.setStripePaid(true);
        shown((screen = screen()).get(), RentProcessLesseeStep2DeliverFragment.class).buttonPay.performClick();
        RentProcessLesseeStep3ReturnFragment step3 = shown(screen.get(), RentProcessLesseeStep3ReturnFragment.class);
        // A code that does not match; the rent must still be DELIVERED once that answer has come
        // in.
        step3.editTextCodeReturn.setText("000000x");
        step3.buttonConfirmCodeReturn.performClick();
        leave(screen);
        assertEquals("DELIVERED", status(lessee));

        // A fresh request for product 2 lets the cancel step be tried last.
        rentId = request(2);
        shown((screen = screen()).get(), RentProcessLesseeStep1RequestFragment.class).buttonCancelRequest.performClick();
        leave(screen);
        assertEquals("CANCELED", status(lessee));
    }

    /** Opened without the rent's id: the retry on the empty screen loads nothing and nothing crashes. */
    @Test
    public void retryWithoutTheRentIdDoesNothing() {
        signIn(owner);
        for (Activity screen : new Activity[]{Robolectric.buildActivity(RentDetailActivity.class).setup().get(),
                Robolectric.buildActivity(RentProcessActivity.class).setup().get()}) {
            // The retry view is tapped on screens opened without an idRent extra, and a second of
            // looper time lets any posted work run.
            screen.findViewById(R.id.circularImageView_WithoutConexion).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The rent arrives once the owner has left the screen (its state saved): no crash, its step is there on coming back. */
    @Test
    public void rentArrivingAfterLeavingTheScreenIsShownOnReturn() {
        signIn(owner);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RentProcessActivity.class).putExtra("idRent", rentId);
        // Opened and left at once (not yet laid out, which would run the answer): stopped, its state counts as saved.
        ActivityController<RentProcessActivity> controller = Robolectric.buildActivity(RentProcessActivity.class, intent).create().start().resume().pause().stop();
        // The rent field fills even while stopped, and restarting then shows the owner's request
        // step.
        Host.waitFor(() -> controller.get().rent != null);
        shown(controller.restart().resume().get(), RentProcessOwnerStep1RequestFragment.class);
    }

    /** Unpaid by the Stripe stand-in, the payment fails and the rent is not delivered. */
    @Test
    public void paymentIsRefusedWhileUnpaid() throws IOException {
        // Accepted through the API, with a bank account, but the paid flag from tearDown is still
        // false.
        call("POST", "rents/" + rentId + "/accept", null, owner);
        bankAccount(owner);
        signIn(lessee);
        RentProcessActivity process = open();
        shown(process, RentProcessLesseeStep2DeliverFragment.class).buttonPay.performClick();
        Host.waitFor(() -> alert() != null);
        assertTrue(alert(), alert().contains("No se ha podido realizar el pago"));
        assertEquals("PAYMENT_REQUEST", status(lessee));
    }

    /** Paid: delivered with a return code, the ticket, the code entered by the lessee, both ratings -> FINALIZED. */
    @Test
    public void paidRentGoesThroughReturnAndRatingsToFinalized() throws IOException {
        RentProcessActivity lesseeProcess = delivered();
        signIn(owner);
        RentProcessActivity ownerProcess = open();
        // The owner's return step shows a six-character code, which the lessee types in later.
        String code = shown(ownerProcess, RentProcessOwnerStep3ReturnFragment.class).textViewCodeReturn.getText().toString();
        assertEquals(6, code.length());
        // The detail button sits in whichever step fragment is current.
        ownerProcess.fragment.getView().findViewById(R.id.button_SeeRentDetail).performClick();
        RentDetailActivity detail = next(ownerProcess, RentDetailActivity.class);
        Host.waitFor(() -> detail.rent != null);
        // The reference shown is the rent id with the "Talrinia-" prefix.
        assertEquals("Talrinia-" + rentId, detail.textViewReference.getText().toString());
        detail.imageViewToolbarShare.performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The ticket is shared as a content URI.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        signIn(lessee);
        lesseeProcess = open();
        RentProcessLesseeStep3ReturnFragment step3 = shown(lesseeProcess, RentProcessLesseeStep3ReturnFragment.class);
        step3.editTextCodeReturn.setText(code);
        step3.buttonConfirmCodeReturn.performClick();
        rate(lesseeProcess, shown(lesseeProcess, RentProcessLesseeStep4AssessmentFragment.class).buttonRateYourExperience);
        // One rating, from the lessee, brings the rent to RETURNED; the owner's rating below
        // finalizes it.
        assertEquals("RETURNED", status(lessee));

        signIn(owner);
        rate(ownerProcess = open(), shown(ownerProcess, RentProcessOwnerStep4AssessmentFragment.class).buttonRateYourExperience);
        assertEquals("FINALIZED", status(owner));
        JsonElement ratings = call("GET", "assessments/user/" + lessee.get("userId").getAsLong(), null, owner);
        // The owner's four-star rating is the first one listed for the lessee.
        assertEquals(4, ratings.getAsJsonArray().get(0).getAsJsonObject().get("rating").getAsInt());
    }

    @Test
    public void wrongReturnCodeIsRefused() throws IOException {
        RentProcessActivity process = delivered();
        RentProcessLesseeStep3ReturnFragment step3 = shown(process, RentProcessLesseeStep3ReturnFragment.class);
        step3.editTextCodeReturn.setText("000000x");
        step3.buttonConfirmCodeReturn.performClick();
        Host.waitFor(() -> alert() != null);
        assertEquals("El código introducido es incorrecto.", alert());
        assertEquals("DELIVERED", status(lessee));
    }

    /** Owner, returned rent: manage bail -> in the app; an amount above the bail is blocked, a valid claim is sent once. */
    @Test
    public void bailOverTheMaximumIsBlocked() throws IOException {
        delivered();
        // The return is done through the API: the owner reads the code and the lessee posts it.
        String code = call("GET", "rents/" + rentId + "/returnCode", null, owner).getAsJsonObject().get("code").getAsString();
        call("POST", "rents/" + rentId + "/returnCode/" + code, null, lessee);
        signIn(owner);
        RentProcessActivity process = open();
        shown(process, RentProcessOwnerStep4AssessmentFragment.class).textViewManageBail.performClick();
        // The choice dialog's in-app button opens the bail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_App).performClick();
        RentBailActivity bail = next(process, RentBailActivity.class);
        Host.waitFor(() -> bail.rent != null);

        // Only the decimal point typed: no amount.
        bail.editTextBail.setText(".");
        bail.buttonRequestBail.performClick();
        assertEquals("Por favor, introduzca un importe.", alert());
        // One cent above product 1's 60 € bail.
        bail.editTextBail.setText("60.01");
        bail.editTextReason.setText("La prenda volvió con una mancha");
        bail.buttonRequestBail.performClick();
        // The maximum is formatted with the same helper as the screen, so the texts match.
        assertEquals("El importe máximo de reclamación de la fianza son " + Utilities.formatDouble(60d) + " €", alert());
        bail.editTextBail.setText("20");
        bail.buttonRequestBail.performClick();
        Host.waitFor(() -> bail.isFinishing());
        JsonObject again = new JsonObject();
        again.addProperty("rentId", rentId);
        again.addProperty("totalBailRetrieve", 10);
        again.addProperty("reason", "Otra reclamación más");
        // A second claim on the same rent answers 400, so the 20 € claim above was stored only
        // once.
        assertEquals(400, code("POST", "rent-bails", again, owner));
    }

    /** Manage problem -> in the app: a reason and a description are sent. */
    @Test
    public void problemIsSent() throws IOException {
        call("POST", "rents/" + rentId + "/accept", null, owner);
        signIn(owner);
        RentProcessActivity process = open();
        shown(process, RentProcessOwnerStep2DeliverFragment.class).textViewManageProblem.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.materialButton_App).performClick();
        RentManageProblemActivity problem = next(process, RentManageProblemActivity.class);
        // Waits for more than one reason, since position 0 does not count as a choice, as the
        // first send shows.
        Host.waitFor(() -> problem.listRentProblemReason.size() > 1);
        problem.buttonSendProblem.performClick();
        assertEquals("Debe seleccionar un mótivo", alert());

        problem.spinnerReasons.setSelection(1);
        problem.editTextDescriptionDetail.setText("La prenda tiene un descosido");
        problem.buttonSendProblem.performClick();
        Host.waitFor(problem::isFinishing);
        // The stored problem links the rent through its "Talrinia-" reference and keeps the chosen
        // reason, 1.
        assertTrue(backend.table("rentProblems").values().stream()
                .anyMatch(p -> ("Talrinia-" + rentId).equals(Backend.str(p, "process")) && p.get("rentProblemReason").getAsInt() == 1));
    }

    // ---------------------------------------------------------------- helpers

    /** Accepted, owner's bank account added, paid through the lessee's step 2 (the stand-in set paid): the lessee's screen. */
    private RentProcessActivity delivered() throws IOException {
        // Order matters: accept, then the owner's bank account, then paid, and only then the
        // lessee's pay tap, which moves the screen to step 3.
        call("POST", "rents/" + rentId + "/accept", null, owner);
        bankAccount(owner);
        Host.setStripePaid(true);
        signIn(lessee);
        RentProcessActivity process = open();
        shown(process, RentProcessLesseeStep2DeliverFragment.class).buttonPay.performClick();
        shown(process, RentProcessLesseeStep3ReturnFragment.class);
        assertEquals("DELIVERED", status(owner));
        return process;
    }

    /** Rate -> the rating screen: 4 stars, the app's face, saved. */
    private void rate(RentProcessActivity process, View rateButton) {
        rateButton.performClick();
        RentAssessmentActivity rate = next(process, RentAssessmentActivity.class);
        Host.waitFor(() -> rate.rent != null);
        rate.ratingBarPunctuationUserRating.setRating(4);
        rate.imageViewExperienceGood.performClick();
        rate.buttonSaveRate.performClick();
        // Until the answer, no second rating can be sent.
        assertFalse(rate.buttonSaveRate.isEnabled());
        Host.waitFor(rate::isFinishing);
        assertEquals("Gracias por dejar tu opinión.", ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<RentProcessActivity> screen() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RentProcessActivity.class).putExtra("idRent", rentId);
        // setup creates, starts, resumes and shows the activity, which triggers its load of the
        // rent.
        return Robolectric.buildActivity(RentProcessActivity.class, intent).setup();
    }

    /** Leaves the screen at once, then lets the answers in with no screen left to show them. */
    private static void leave(ActivityController<RentProcessActivity> screen) {
        // The screen is destroyed first, then the wait lets every pending app call finish with
        // nothing left to show it.
        screen.pause().stop().destroy();
        Dispatcher calls = ((OkHttpClient) ApiClientPHP.getClient(false).callFactory()).dispatcher();
        Host.waitFor(() -> calls.runningCallsCount() == 0);
    }

    private RentProcessActivity open() {
        return screen().get();
    }

    /** Waits until the process screen shows a fragment of the class, and returns it. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(RentProcessActivity process, Class<T> cls) {
        Host.waitFor(() -> {
            // Pending fragment transactions are run on each poll so that a new step's fragment and
            // its view exist.
            process.getSupportFragmentManager().executePendingTransactions();
            return cls.isInstance(process.fragment) && process.fragment.getView() != null;
        });
        return (T) process.fragment;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a screen of the app (e.g. a permission request) are passed over.
        while (intent != null && intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.materialTextView_Message);
        // Returns null unless the latest dialog is showing and has the message view.
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    private String status(JsonObject who) {
        try {
            // The status is read with the given user's token; an IOException becomes a test
            // failure.
            return call("GET", "rents/" + rentId, null, who).getAsJsonObject().get("status").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The tokens the authenticate endpoint gives the user. */
    private static JsonObject login(String email, String password) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("username", email);
        login.addProperty("password", password);
        return call("POST", "authenticate", login, null).getAsJsonObject();
    }

    /** A new user, registered and signed in through the backend's endpoints: its tokens. */
    private static JsonObject account(String name) throws IOException {
        JsonObject register = new JsonObject();
        // The nanoTime suffix gives each call a new email.
        register.addProperty("email", name + System.nanoTime() + "@example.com");
        register.addProperty("password", "clave1234");
        register.addProperty("firstName", name);
        register.addProperty("lastName", "Prueba");
        call("POST", "register", register, null);
        return login(register.get("email").getAsString(), "clave1234");
    }

    /** The owner's payout account with a valid IBAN, as the bank account screen sends it. */
    private static void bankAccount(JsonObject who) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("iban", "ES9121000418450200051332");
        // The call must answer exactly 200.
        assertEquals(200, code("POST", "payments/createCustomAccount", body, who));
    }

    /** Keeps the tokens where the login screen keeps them. */
    private static void signIn(JsonObject tokens) {
        Utilities.putAccessToken(tokens.get("accessToken").getAsString());
        Utilities.putRefreshToken(tokens.get("refreshToken").getAsString());
        // Rebuilds the app's API client so that its next calls use these tokens.
        ApiClientPHP.getClient(true);
    }

    private static JsonElement call(String method, String path, JsonElement body, JsonObject who) throws IOException {
        // Unlike code, this does not check the status; an empty body becomes an empty JSON object.
        try (Response response = HTTP.newCall(request(method, path, body, who)).execute()) {
            String text = response.body().string();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }
    }

    private static int code(String method, String path, JsonElement body, JsonObject who) throws IOException {
        try (Response response = HTTP.newCall(request(method, path, body, who)).execute()) {
            return response.code();
        }
    }

    private static Request request(String method, String path, JsonElement body, JsonObject who) {
        // OkHttp rejects a POST without a body, so a bodiless POST sends an empty JSON body; other
        // methods without a body send none.
        RequestBody requestBody = body == null ? (method.equals("POST") ? RequestBody.create(MediaType.get("application/json"), "") : null)
                : RequestBody.create(MediaType.get("application/json"), body.toString());
        // Every direct call goes to the backend at the fixed port 8089 on localhost.
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:8089/" + path).method(method, requestBody);
        if (who != null) request.header("Authorization", "Bearer " + who.get("accessToken").getAsString());
        return request.build();
    }
}
