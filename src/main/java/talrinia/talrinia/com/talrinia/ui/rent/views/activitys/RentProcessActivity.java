/*
 * Shows the progress of one rent. It reads the rent id and the previous screen from the launch
 * extras, loads the rent from the REST API, and picks a step fragment from the rent's status and
 * from whether the rent belongs to the current user. While the screen is resumed, an
 * ordered-broadcast receiver listens for rent-status events. An event for this rent is consumed
 * and, after a short delay, triggers a new fetch, which rebuilds the fragment. Step fragments
 * reach toolbar and action handling through the callback object built in loadEvents. Handlers that
 * read rent need a fetch to have succeeded first.
 */
package talrinia.talrinia.com.talrinia.ui.rent.views.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationRequestRent;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.BroadcastReceiverScreenPriority;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatActivity;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentDetailActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentManageProblemActivity;
import talrinia.talrinia.com.talrinia.ui.rent.callback.ICallbackFragmentsProcess;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackManageProblemDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.ManageProblemDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RentProcessActivity extends BaseActivity {
    /**
     * Also used as the loading and error overlay: wsGetRent shows it and hides the fragment
     * container, and reloadRentViews reverses that.
     */
    public WithoutConexionView withoutConexionView;
    public FrameLayout frameLayoutFragmentContainer;
    public ICallbackFragmentsProcess callbackFragmentsProcess;
    /**
     * The step fragment last placed by reloadRentViews, and the target of forwarded activity
     * results. It is null until the first successful fetch picks a fragment.
     */
    public Fragment fragment;
    /**
     * Null until a fetch succeeds or setRent is called. The email, app-report, ticket, chat and
     * rating handlers all dereference it.
     */
    public Rent rent;
    /**
     * Null when the launch extras carry no "idRent", and then neither onResume nor the retry
     * button starts a fetch.
     */
    public Long idRent;
    /**
     * Only the exact value "ChatActivity" changes what back does.
     */
    public String lastScreen;
    /**
     * When true, onResume skips the refetch and the rent shown stays as it was.
     */
    public boolean avoidGetRentOnResume = false;

    /**
     * The receiver is registered on every resume and removed in onPause, so it only handles events
     * while this screen is in the foreground.
     */
    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void onResume() {
        super.onResume();

        // The filter holds seven rent-status actions, all handled by the receiver below.
        IntentFilter intentFilterScreenPriority = new IntentFilter();
        //0. EVENTOS SOBRE MI PROPIO ESTADO COMO ALQUILER
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED");
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED");
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED");
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL");
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE");
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED");
        intentFilterScreenPriority.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED");

        // With ordered broadcasts, receivers with higher priority run first, so this screen can
        // abort an event for its own rent before lower-priority receivers see it.
        intentFilterScreenPriority.setPriority(2);//Establezco prioridad alta
        // SDK_INT > 33 means API 34 and up, where a runtime-registered receiver must declare
        // whether it is exported. NOT_EXPORTED limits delivery to broadcasts from this app or the
        // system.
        if (Build.VERSION.SDK_INT > 33) {
            this.registerReceiver(broadcastReceiverScreenPriority, intentFilterScreenPriority, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(broadcastReceiverScreenPriority, intentFilterScreenPriority);
        }

        // wsGetRent takes a primitive long, so it is called only when the "idRent" extra came in.
        if(!avoidGetRentOnResume && idRent != null){
            wsGetRent(idRent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume. Events that arrive while paused are left to
        // other receivers.
        this.unregisterReceiver(broadcastReceiverScreenPriority);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Coming from chat, back just finishes this activity with a left animation. From anywhere
        // else it opens RentListActivity rather than returning to the previous screen.
        if(this.lastScreen != null && this.lastScreen.equals("ChatActivity")){
            //VENGO DE CHAT, POR TANTO REALIZO BACK ANIMATION.
            finishActivityWithBackTypeEntry(TypeEntry.LEFT);
        }else{
            cambiarPantalla(RentListActivity.class, TypeEntry.NONE, true, 0, null, false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_process);

        //Inicializo views
        this.withoutConexionView = findViewById(R.id.withoutConexionView);
        this.frameLayoutFragmentContainer = findViewById(R.id.frameLayout_FragmentContainer);
        ponerStatusBarColorClaro(R.color.blanco_ffffff);

        // getLong returns a primitive, 0 when absent, so containsKey decides between the value and
        // null. For example, extras without "idRent" give null, and "idRent"=42 gives 42L.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.idRent = extras.containsKey("idRent") ? extras.getLong("idRent") : null;
            this.lastScreen = extras.containsKey("lastScreen") ? extras.getString("lastScreen") : null;
        }

        // Builds callbackFragmentsProcess before the first resume, so the object exists by the
        // time a fetch can create fragments.
        this.loadEvents();
    }

    public final void loadEvents() {
        // The retry on the error overlay repeats the fetch, but only when an id was received.
        this.withoutConexionView.setiCallBackRefresh(() -> { if (RentProcessActivity.this.idRent != null) wsGetRent(RentProcessActivity.this.idRent); });

        // One shared handler object for every step fragment, reached through
        // getCallbackFragmentsProcess. It always acts on this activity's current rent field.
        this.callbackFragmentsProcess = new ICallbackFragmentsProcess() {
            @Override
            public void onClickBackToolbar() {
                // Goes through onBackPressed so the toolbar arrow follows the same chat-or-list
                // rule as the system back button.
                RentProcessActivity.this.onBackPressed();
            }

            @Override
            public void onClickWhatsappToolbar() {
                // startActivity throws when no app can open the link. The catch turns that into an
                // on-screen message instead of a crash.
                try {
                    RentProcessActivity.this.registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "texto whatsapp", null, null);
                    String telefonoWhatsapp = "+34600000000";
                    Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + telefonoWhatsapp);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    RentProcessActivity.this.mostrarMensaje("Talrinia", "No se ha encontrado la aplicación de WhatsApp instalada " +
                            "en su dispositivo o se produjo un problema al abrirla");
                }
            }

            @Override
            public void onClickHelp() {
                RentProcessActivity.this.registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), "icon toolbar help", null, "access_help");
                RentProcessActivity.this.cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, null, false);
            }

            @Override
            public void onClickFreeShipping() {
                RentProcessActivity.this.registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "texto enviar gratis", null, "access_help");

                Bundle extras = new Bundle();
                extras.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_ENVIOS);
                RentProcessActivity.this.cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
            }

            @Override
            public void onClickManageProblem() {
                // The dialog is built only while the activity is alive and not finishing, because
                // a dialog cannot be shown on a window that is going away.
                if (RentProcessActivity.this.getActivity() != null && !RentProcessActivity.this.getActivity().isFinishing()) {
                    RentProcessActivity.this.registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "boton gestionar problema", null, null);
                    Dialog manageProblemDialog = new ManageProblemDialog.Builder(RentProcessActivity.this.getActivity())
                            .isCancellable(true)
                            .setMessage("¿Por dónde desea comunicar el problema?")
                            .setCallbackManageProblemDialog(new ICallbackManageProblemDialog() {

                                @Override
                                public void onClickWhatsapp() {
                                    try {
                                        String telefonoWhatsapp = "+34600000000";
                                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + telefonoWhatsapp);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        RentProcessActivity.this.mostrarMensaje("Talrinia", "No se ha encontrado la aplicación de WhatsApp instalada " +
                                                "en su dispositivo o se produjo un problema al abrirla");
                                    }

                                }

                                @Override
                                public void onClickEmail() {
                                    // The SENDTO/mailto intent is set as the selector, so the
                                    // chooser lists email apps. The ACTION_SEND intent carries the
                                    // recipient, subject and body.
                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse("mailto:"));
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"atencion@company.example"});
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reportar problema en alquiler");
                                    // The body names the rent as "Talrinia-" plus its id, e.g. id
                                    // 57 gives "Talrinia-57".
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Hola. Me gustaría reportar un problema en el alquiler \"Talrinia-" + RentProcessActivity.this.rent.getId() + "\" por los siguientes motivos....");
                                    emailIntent.setSelector(intent);
                                    RentProcessActivity.this.startActivity(Intent.createChooser(emailIntent, "Reportar problema en alquiler"));
                                }

                                @Override
                                public void onClickApp() {
                                    Bundle extras = new Bundle();
                                    // Passes the same "Talrinia-<id>" reference that the email
                                    // body uses.
                                    extras.putString("process", "Talrinia-" + RentProcessActivity.this.rent.getId());
                                    RentProcessActivity.this.cambiarPantalla(RentManageProblemActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
                                }
                            })
                            .build();
                    manageProblemDialog.show();

                    // The layout is set after show(), stretching the dialog window to fill the
                    // screen in both directions.
                    Window window = manageProblemDialog.getWindow();
                    if (window != null) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            }

            @Override
            public void onClickSeeTicket() {
                // The detail screen gets the rent id and a LEFT close animation.
                RentProcessActivity.this.registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), "boton ver detalle del alquiler", RentProcessActivity.this.rent, null);
                Bundle b = new Bundle();
                b.putLong("idRent", RentProcessActivity.this.rent.getId());
                b.putSerializable("typeClose", TypeEntry.LEFT);
                RentProcessActivity.this.cambiarPantalla(RentDetailActivity.class, TypeEntry.RIGHT, false, 0, b, false);
            }

            @Override
            public void onClickOpenChat() {
                // The chat is built from the rent's chat id plus the product name and opens
                // without an entry animation.
                Chat chat = new Chat(RentProcessActivity.this.rent.getChatId());
                chat.setProductName(RentProcessActivity.this.rent.getProductName());
                Bundle b = new Bundle();
                b.putSerializable("chat", chat);
                RentProcessActivity.this.registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), "boton abrir chat", chat, "access_chat");
                RentProcessActivity.this.cambiarPantalla(ChatActivity.class, TypeEntry.NONE, false, 0, b, false);
            }

            @Override
            public void onClickRateExperience(String currentFragment) {
                RentProcessActivity.this.registerFirebaseEventClick(RentProcessActivity.class.getSimpleName(), currentFragment, RentProcessActivity.this.rent, "access_rate");
                Bundle b = new Bundle();
                b.putLong("idRent", RentProcessActivity.this.rent.getId());
                b.putSerializable("typeClose", TypeEntry.LEFT);
                // Started with REQUEST_CREATE_ASSESSMENT. Its result reaches onActivityResult
                // below but is not passed on to the fragment.
                RentProcessActivity.this.cambiarPantalla(RentAssessmentActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_CREATE_ASSESSMENT, b, false);
            }
        };
    }

    /**
     * Chooses the fragment by comparing the status string with enum names, with the same mapping
     * for both roles. CANCELED gives step 0 cancel, REJECTED step 0 reject, REQUEST step 1,
     * ACCEPTED or PAYMENT_REQUEST step 2 deliver, DELIVERED step 3 return, and RETURNED or
     * FINALIZED step 4 assessment. For example, a rent that is not mine with status "DELIVERED"
     * gets RentProcessLesseeStep3ReturnFragment. A status outside this list leaves the previous
     * fragment in place.
     */
    public void reloadRentViews() {
        this.withoutConexionView.setVisibility(View.GONE);
        this.frameLayoutFragmentContainer.setVisibility(View.VISIBLE);
        // isMine() false means the user is viewing as the lessee, and true means as the lessor.
        if (!this.rent.isMine()) {
            //Estoy viendo alquiler como LESEE
            if (this.rent.getStatus().equals(StatusRent.CANCELED.name())) {
                this.fragment = RentProcessLesseeStep0CancelFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.REJECTED.name())) {
                this.fragment = RentProcessLesseeStep0RejectFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.REQUEST.name())) {
                this.fragment = RentProcessLesseeStep1RequestFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.ACCEPTED.name()) || this.rent.getStatus().equals(StatusRent.PAYMENT_REQUEST.name())) {
                this.fragment = RentProcessLesseeStep2DeliverFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.DELIVERED.name())) {
                this.fragment = RentProcessLesseeStep3ReturnFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.RETURNED.name()) || this.rent.getStatus().equals(StatusRent.FINALIZED.name())) {
                this.fragment = RentProcessLesseeStep4AssessmentFragment.newInstance(rent);
            }
        } else {
            //Estoy viendo alquiler como LESSOR
            if (this.rent.getStatus().equals(StatusRent.CANCELED.name())) {
                this.fragment = RentProcessOwnerStep0CancelFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.REJECTED.name())) {
                this.fragment = RentProcessOwnerStep0RejectFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.REQUEST.name())) {
                this.fragment = RentProcessOwnerStep1RequestFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.ACCEPTED.name()) || this.rent.getStatus().equals(StatusRent.PAYMENT_REQUEST.name())) {
                this.fragment = RentProcessOwnerStep2DeliverFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.DELIVERED.name())) {
                this.fragment = RentProcessOwnerStep3ReturnFragment.newInstance(rent);
            } else if (this.rent.getStatus().equals(StatusRent.RETURNED.name()) || this.rent.getStatus().equals(StatusRent.FINALIZED.name())) {
                this.fragment = RentProcessOwnerStep4AssessmentFragment.newInstance(rent);
            }
        }

        // Create new fragment and transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        transaction.replace(R.id.frameLayout_FragmentContainer, this.fragment);
        // Every reload, including those caused by status broadcasts, adds one more back-stack
        // entry.
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_PAY_STRIPE_3D_AUTHENTIFICATION is forwarded, and it goes to the fragment currently shown. All
        // other results stop here.
        if (requestCode == Constantes.REQUEST_PAY_STRIPE_3D_AUTHENTIFICATION) {
            // Goes to the step fragment last shown by reloadRentViews.
            this.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the content and shows the overlay while the request runs, then ends in one of three
     * ways: the rent is shown, the login screen opens, or an error message appears.
     */
    public void wsGetRent(long idRent) {
        this.withoutConexionView.setVisibility(View.VISIBLE);
        this.frameLayoutFragmentContainer.setVisibility(View.GONE);

        APIInterfacePHP api = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Rent> getRent = api.getRent(idRent);
        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they can change views directly.
        getRent.enqueue(new Callback<Rent>() {
            @Override
            public void onResponse(@NonNull Call<Rent> call, @NonNull Response<Rent> response) {
                // A successful response without a body counts as an error and falls to the last
                // branch.
                if (response.isSuccessful() && response.body() != null) {
                    RentProcessActivity.this.rent = response.body();
                    RentProcessActivity.this.reloadRentViews();
                } else if (response.code() == 401) {
                    RentProcessActivity.this.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    RentProcessActivity.this.withoutConexionView.setVisibility(View.VISIBLE);
                    RentProcessActivity.this.withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar la información del alquiler. Vuelva a intentarlo más tarde.");
                    RentProcessActivity.this.frameLayoutFragmentContainer.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rent> call, @NonNull Throwable t) {
                RentProcessActivity.this.withoutConexionView.setVisibility(View.VISIBLE);
                RentProcessActivity.this.withoutConexionView.showWithoutConexion("No se ha podido recuperar la información del alquiler. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                RentProcessActivity.this.frameLayoutFragmentContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /******************RECEIVER**********************/
    public final BroadcastReceiverScreenPriority broadcastReceiverScreenPriority = new BroadcastReceiverScreenPriority() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the listed rent actions, and only when the intent carries a non-null
            // serializable "notificationRequestRent" extra.
            if (intent.getAction() != null &&
                    (intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED") ||
                            intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED")
                    ) &&
                    intent.getExtras() != null &&
                    intent.getExtras().getSerializable("notificationRequestRent") != null)  {
                Log.d("TALRINIA-LOG", "Cambio de estado en el alquiler de alguno de ellos recibido en process rent activity.");
                // Cast from the extra checked just above.
                NotificationRequestRent notificationRequestRent = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");
                // Events for other rents pass through to other receivers. Only this screen's rent
                // consumes the broadcast.
                if (notificationRequestRent == null || !Objects.equals(notificationRequestRent.getRentId(), RentProcessActivity.this.idRent)) {
                    return;
                }
                // Stops the ordered broadcast here, so lower-priority receivers never get this
                // event.
                this.abortBroadcast();
                // The overlay appears at once and stays until the delayed fetch finishes.
                RentProcessActivity.this.withoutConexionView.setVisibility(View.VISIBLE);
                // The fetch is delayed 2500 ms after the two payment-success actions and 400 ms
                // after any other. When it runs, the id check is repeated against the current
                // idRent.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Objects.requireNonNull(notificationRequestRent);
                    if (notificationRequestRent.getRentId().equals(RentProcessActivity.this.idRent)) {
                        RentProcessActivity.this.wsGetRent(idRent);
                    }
                }, intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE") ? 2500L : 400L);
            }
        }
    };

    /**
     * Returns null until a fetch succeeds or setRent is called.
     */
    public Rent getRent() {
        return this.rent;
    }

    /**
     * Only replaces the field. The shown fragment is not rebuilt until reloadRentViews runs.
     */
    public void setRent(Rent rent) {
        this.rent = rent;
    }

    /**
     * Null if read before loadEvents has run in onCreate.
     */
    public ICallbackFragmentsProcess getCallbackFragmentsProcess() {
        return this.callbackFragmentsProcess;
    }
}
