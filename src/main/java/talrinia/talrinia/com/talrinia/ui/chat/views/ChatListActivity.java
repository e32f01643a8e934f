/*
 * Shows the user's chat conversations in a list, keeps it current, and routes taps to the product,
 * the chat, the rent process or a new rent request. onCreate binds the views, then events() builds
 * the tap callbacks, then ponerVistasEnEstadoInicial() builds the RecyclerView around them. Each
 * onResume registers the broadcast receiver and reloads the list from the server, and each onPause
 * unregisters the receiver, so broadcasts are handled only while the screen is in the foreground.
 * listChats is the single list shared by the adapter, the receiver and the network callbacks. It
 * is changed in place and the adapter is notified, never replaced.
 */
package talrinia.talrinia.com.talrinia.ui.chat.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationChatMessage;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.RequestBodyRent;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.BroadcastReceiverScreenPriority;
import talrinia.talrinia.com.talrinia.ui.chat.adapters.ChatAdapter;
import talrinia.talrinia.com.talrinia.ui.chat.callbacks.ICallBackChat;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inherits screen changes, loading dialogs, toasts and Firebase click logging from BaseActivity.
 * Every network call goes through ApiClientPHP and reports through Retrofit callbacks.
 */
public class ChatListActivity extends BaseActivity {

    public ImageView imageViewToolbarBack;
    public LinearLayout linearLayoutContainer;
    public LinearLayout linearLayoutEmptyChats;
    public RecyclerView recyclerViewChats;
    public TextView textViewTakeATourTalrinia;
    /**
     * Read once from the launching intent in onCreate. onBackPressed uses it to choose between
     * going to HomeActivity and simply finishing.
     */
    public boolean isActivityOpenFromNotification = false;
    /**
     * Assigned in events() and handed to ChatAdapter when the adapter is built. It must be set
     * before ponerVistasEnEstadoInicial runs, or the adapter would hold null.
     */
    public ICallBackChat iCallBackChat;
    /**
     * Doubles as the error screen and the retry trigger. Its refresh callback repeats
     * wsGetListChats.
     */
    public WithoutConexionView withoutConexionView;
    /**
     * Final because the adapter keeps this exact instance. Refreshes must clear and refill it
     * rather than assign a new list, or the adapter would keep showing the old one.
     */
    public final List<Chat> listChats = new ArrayList<>();

    /* ---------------------------------------------------------------------------------------------
    * Ciclo de vida
    * --------------------------------------------------------------------------------------------- */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        linearLayoutContainer = findViewById(R.id.linearLayout_Container);
        linearLayoutEmptyChats = findViewById(R.id.linearLayout_EmptyChats);
        textViewTakeATourTalrinia = findViewById(R.id.textView_takeATourTalrinia);
        recyclerViewChats = findViewById(R.id.recyclerView_Chats);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key leaves the flag false, and so does a key stored with false.
            isActivityOpenFromNotification = extras.containsKey("isActivityOpenFromNotification") && extras.getBoolean("isActivityOpenFromNotification");
        }

        // Order matters here: events() creates iCallBackChat, which ponerVistasEnEstadoInicial
        // passes to the adapter.
        events();
        ponerVistasEnEstadoInicial();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        super.onResume();

        // One filter covers the new-message action and eight rent-status actions. onReceive treats
        // the message action on its own and sends all the rent actions to a full reload.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED");
        intentFilter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED");
        // On an ordered broadcast this priority makes the receiver run before lower-priority
        // receivers for the same actions. That ordering is what gives the abortBroadcast call in
        // onReceive its effect.
        intentFilter.setPriority(2);

        // Above API 33 the receiver is registered as not exported, so only broadcasts from this
        // app reach it. Lower levels use the two-argument overload without flags.
        if (Build.VERSION.SDK_INT > 33) {
            registerReceiver(broadcastReceiverScreenPriority, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiverScreenPriority, intentFilter);
        }

        // The list is reloaded on every return to the foreground, so changes made while the screen
        // was hidden show up.
        wsGetListChats();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two must stay balanced.
        unregisterReceiver(broadcastReceiverScreenPriority);
    }


    /* ---------------------------------------------------------------------------------------------
     * Metodos
     * --------------------------------------------------------------------------------------------- */
    public final void events() {
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());
        withoutConexionView.setiCallBackRefresh(this::wsGetListChats);
        // The link on the empty-chats layout leads to HomeActivity.
        textViewTakeATourTalrinia.setOnClickListener(v -> cambiarPantalla(HomeActivity.class, TypeEntry.NONE, true, 0, null, false));

        iCallBackChat = new ICallBackChat() {
            @Override
            public void callBackProductClicked(@NonNull final Chat chat) {
                //Registramos el evento en Firebase
                registerFirebaseEventClick(ChatListActivity.class.getSimpleName(), "Chat", new Product(chat.getProductId(), chat.getProductName()), null);

                //Vamos a la vista del producto
                Bundle bundle = new Bundle();
                // ProductActivity receives a one-element id list, and the same id is marked as the
                // selected product.
                ArrayList<Long> listIdsProducts = new ArrayList<>();
                listIdsProducts.add(chat.getProductId());
                bundle.putSerializable("listIdsProducts", listIdsProducts);
                bundle.putSerializable("idProductSelected", chat.getProductId());
                cambiarPantalla(ProductActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
            }

            @Override
            public void callBackChatClicked(@NonNull final Chat chat) {
                //Registramos el evento en Firebase
                registerFirebaseEventClick(ChatListActivity.class.getSimpleName(), "Chat", chat, "access_chat");

                //Vamos a la vista del chat
                final Bundle bundle = new Bundle();
                // The whole Chat goes into the bundle with putSerializable, so Chat must remain
                // Serializable for this screen change to work.
                bundle.putSerializable("chat", chat);
                cambiarPantalla(ChatActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
            }

            @Override
            public void callBackRentNextActionClicked(@NonNull final Chat chat) {
                //Registramos el evento en Firebase
                registerFirebaseEventClick(ChatListActivity.class.getSimpleName(), "Ir al alquiler", chat, "access_process_rent");

                Bundle bundle = new Bundle();
                // The rent process screen is opened from the rent id alone. lastScreen carries
                // this class's simple name.
                bundle.putLong("idRent", chat.getRentId());
                bundle.putString("lastScreen", ChatListActivity.class.getSimpleName());
                cambiarPantalla(RentProcessActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
            }

            // A request is sent only for someone else's product, and only when there is no rent
            // status or the status is closed. Statuses are compared with StatusRent names, so the
            // strings from the server must match the enum constant names exactly.
            @Override
            public void callBackRentRequestRentClicked(@NonNull final Chat chat) {
                //Si el producto no es mio
                if (!chat.isMyProduct()) {
                    //Si nunca ha hecho un alquiler con este producto, o lo canceló, lo rechazaron, se realizo la devolucion, o acabo el alquiler
                    if (chat.getRentStatus() == null || chat.getRentStatus().equals(StatusRent.REJECTED.name()) ||
                            chat.getRentStatus().equals(StatusRent.CANCELED.name()) || chat.getRentStatus().equals(StatusRent.RETURNED.name()) ||
                            chat.getRentStatus().equals(StatusRent.FINALIZED.name())) {
                        // Any other status, for example ACCEPTED, fails the check, and the tap
                        // does nothing.
                        wsRequestRent(chat);
                    }
                }
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void ponerVistasEnEstadoInicial() {
        //Vistas
        withoutConexionView.setVisibility(View.VISIBLE);
        // Until the first response arrives, only the no-connection view is visible. The list and
        // the empty message stay hidden.
        linearLayoutEmptyChats.setVisibility(View.GONE);
        recyclerViewChats.setVisibility(View.GONE);

        //Cargamos el recicler
        LinearLayoutManager linearLayoutManagerRecicler = new LinearLayoutManager(getActivity());
        linearLayoutManagerRecicler.setOrientation(LinearLayoutManager.VERTICAL);

        // The divider uses a custom drawable. requireNonNull fails right here if that resource
        // cannot be loaded, instead of failing later inside the decoration.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(drawable));
        recyclerViewChats.addItemDecoration(dividerItemDecoration);

        recyclerViewChats.setLayoutManager(linearLayoutManagerRecicler);
        // The adapter holds listChats by reference, so later in-place changes appear after
        // notifyDataSetChanged. At this point in onCreate the list is still empty.
        recyclerViewChats.setAdapter(new ChatAdapter(listChats, iCallBackChat));
        if (recyclerViewChats.getAdapter() != null) recyclerViewChats.getAdapter().notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showConvesationList() {
        withoutConexionView.setVisibility(View.GONE);
        linearLayoutContainer.setVisibility(View.VISIBLE);

        // Each server response lands in one of two layouts. An empty list shows the empty-chats
        // layout, and anything else shows the RecyclerView.
        if (listChats.isEmpty()) {
            linearLayoutEmptyChats.setVisibility(View.VISIBLE);
            recyclerViewChats.setVisibility(View.GONE);
        } else {
            linearLayoutEmptyChats.setVisibility(View.GONE);
            recyclerViewChats.setVisibility(View.VISIBLE);
            // The adapter is notified only in this branch, because the RecyclerView is hidden when
            // the list is empty.
            if (recyclerViewChats.getAdapter() != null) recyclerViewChats.getAdapter().notifyDataSetChanged();
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Funciones UI
     * --------------------------------------------------------------------------------------------- */
    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification, back goes to HomeActivity. Otherwise the
        // activity finishes with a left-side transition.
        if (isActivityOpenFromNotification) {
            cambiarPantalla(HomeActivity.class, TypeEntry.LEFT, true, 0, null, false);
        } else {
            finishActivityWithBackTypeEntry(TypeEntry.LEFT);
        }
    }


    /* ---------------------------------------------------------------------------------------------
     * Broadcast
     * --------------------------------------------------------------------------------------------- */
    public final BroadcastReceiverScreenPriority broadcastReceiverScreenPriority = new BroadcastReceiverScreenPriority() {
        // A receiver registered without a Handler gets onReceive on the main thread. That makes
        // changing listChats and the adapter here safe to do on the UI thread.
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, Intent intent) {
            //Si nos llega un mensaje de chat nuevo
            if (intent.getAction() != null && intent.getAction().equals("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED") && intent.getExtras() != null &&
                    intent.getExtras().getSerializable("notificationChatMessage") != null) {
                Log.d("TALRINIA-LOG", "Mensaje de chat recibido en chat activity.");
                //Buscamos el chat que se corresponde con este mensaje para sumar el nuevo mensaje sin leer
                final NotificationChatMessage notificationChatMessage = (NotificationChatMessage) intent.getExtras().getSerializable("notificationChatMessage");
                // The chat is found by a linear search on its id, and the first match wins.
                final Chat chatFoundById = listChats.stream().filter(chat -> chat.getId().equals(notificationChatMessage.getChatId())).findFirst().orElse(null);

                // When a chat is found, its row is updated locally with no server call. For
                // example, a chat with 2 unread messages goes to 3, takes the notification text as
                // its last message, moves to the top and ends the broadcast. When no chat matches,
                // the list is reloaded from the server, and the broadcast is not aborted.
                if (chatFoundById != null) {
                    //Si existe el chat, ponemos en uno más el mensaje sin leer y ponemos como ultimo mensaje este mensaje
                    chatFoundById.setUnreadMessages(chatFoundById.getUnreadMessages() + 1);
                    // The preview text comes from the notification payload. The next full reload
                    // replaces it with the server's data.
                    chatFoundById.setLastMessage(notificationChatMessage.getMessage());
                    // The list is sorted by minutes since the last message or rent status change, smallest first.
                    // Setting this chat to 0 moves it to the top. For example, chats at 0, 5 and
                    // 120 minutes are shown in that order.
                    chatFoundById.setMinuteLastMessage(0L);

                    //Reordenamos el listado por fecha de alquiler o mensaje
                    listChats.sort(Comparator.comparing(Chat::getMostRecentMinuteBetweenLastMessageAndLastChangeStatusRent));

                    //Notificamos al adaptador para que actualice la vista
                    if (recyclerViewChats != null && recyclerViewChats.getAdapter() != null) recyclerViewChats.getAdapter().notifyDataSetChanged();
                    //Como es un broadcast ordenado debemos abortarlo
                    abortBroadcast();
                } else {
                    //Si no existe el chat con ese id es que es uno nuevo y tenemos que refrescar
                    wsGetListChats();
                }
            } else if (intent.getAction() != null && (intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED") || intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED"))) {
                // Every rent-status action triggers a full reload, because rent status and
                // ordering come from the server rather than from the broadcast.
                Log.d("TALRINIA-LOG", "Cambio de estado en uno de los alquileres.");
                wsGetListChats();
            }
        }
    };

    /* ---------------------------------------------------------------------------------------------
     * WS
     * --------------------------------------------------------------------------------------------- */
    public final void wsGetListChats() {
        // A fresh service proxy is created on each call.
        final APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<List<Chat>> callChats = apiInterface.getAllChats();

        // The call runs asynchronously. If onResume and a broadcast both start a reload, each
        // response clears and refills the list, so the last one to arrive is what stays on screen.
        callChats.enqueue(new Callback<List<Chat>>() {
            @Override
            public void onResponse(@NonNull Call<List<Chat>> call, @NonNull Response<List<Chat>> response) {
                //Si la llamada devolvio un valor correcto
                if (response.isSuccessful() && response.body() != null) {
                    // Clearing and refilling the list keeps the instance the adapter holds. The
                    // list is then sorted by ascending minutes, so chats at 3, 40 and 900 minutes
                    // show in that order.
                    listChats.clear();
                    listChats.addAll(response.body());
                    //Ordenamos el listado por fecha de alquiler o mensaje (mas reciente a mas antiguo)
                    listChats.sort(Comparator.comparing(Chat::getMostRecentMinuteBetweenLastMessageAndLastChangeStatusRent));

                    // Chooses between the empty layout and the list, hides the no-connection view,
                    // and notifies the adapter.
                    showConvesationList();
                } else {
                    // A 401 sends the user to login with REQUEST_LOGIN as the request code. Any
                    // other HTTP error shows the error view, hides the container, and records the
                    // status code in Crashlytics.
                    if (response.code() == 401) {
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar las conversaciones. Vuelva a intentarlo más tarde.");
                        linearLayoutContainer.setVisibility(View.GONE);
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Chat>> call, @NonNull Throwable t) {
                // Retrofit calls onFailure for network errors and for responses it cannot convert,
                // and both show the no-connection message. The user can retry from that view,
                // since its refresh callback repeats this request.
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar las conversaciones. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                linearLayoutContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Sends a rent request for the chat's product while a loading dialog is shown. On success it
     * logs the event, shows a toast and reloads the list, so the new rent status reaches the row.
     */
    public final void wsRequestRent(@NonNull final Chat chat) {
        showLoading("Realizando la solicitud..", 60);

        final APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // Only the product id is sent, converted to a String. The other three fields of the
        // request body are null.
        final Call<Void> callNewRent = apiInterface.requestRent(new RequestBodyRent(String.valueOf(chat.getProductId()), null, null, null));

        callNewRent.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // The loading dialog is closed before any outcome is handled.
                hideLoading();
                //Si la llamada devolvio un valor correcto
                if (response.isSuccessful()) {
                    //Registramos el evento en Firebase
                    registerFirebaseEventClick(ChatListActivity.class.getSimpleName(), "boton solicitar alquiler en chat list", chat, "rent_request");

                    //Ponemos vista correcta y recuperamos los chat
                    withoutConexionView.setVisibility(View.GONE);
                    mostrarMensajeToastAUsuario("Alquiler solicitado");
                    // Reloading the list is how the chat row picks up its new rent status. No
                    // local change is made here.
                    wsGetListChats();
                } else if (response.code() == 401) {
                    // This 401 path also goes to login, but with request code 0 instead of
                    // REQUEST_LOGIN.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                } else {
                    hideLoading();
                    withoutConexionView.showWithoutConexion("No se han podido realizar la solicitud. Compruebe su conexión y vuelva a intentarlo.");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("No se han podido realizar la solicitud. " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                hideLoading();
                // After a network failure the list is left as it was, and only the error message
                // and the Crashlytics record are produced.
                withoutConexionView.showWithoutConexion("No se han podido realizar la solicitud. Compruebe su conexión y vuelva a intentarlo");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
