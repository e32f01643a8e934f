/*
 * Chat screen between a product's owner and an interested user, combining a message list, a panel
 * that follows the rent status, and actions to block, report, hide the chat or request a rent. On
 * resume the activity registers a priority receiver and, when an access token exists, fetches the
 * chat. wsGetChat resets the views, loadViewsChatAndRent fills the rent panel, and
 * getMessagesChatWS loads the messages and groups them by day. The chat field and listChatMessages
 * are shared state that server responses replace and that the adapter reads. Sending text or an
 * image adds the message locally first, then posts it and reloads the list; incoming broadcasts
 * trigger the same reloads.
 */
package talrinia.talrinia.com.talrinia.ui.chat.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stfalcon.chatkit.messages.MessageInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen;
import talrinia.talrinia.com.talrinia.modelo.enumeration.StatusRent;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationChatMessage;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationRequestRent;
import talrinia.talrinia.com.talrinia.modelo.server.Owner;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.RequestBodyRent;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.services.BroadcastReceiverScreenPriority;
import talrinia.talrinia.com.talrinia.ui.chat.adapters.ChatMessageAdapter;
import talrinia.talrinia.com.talrinia.ui.chat.callbacks.ICallbackChatMessageList;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.chat.model.ChatMessage;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.ImageDetailActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductActivity;
import talrinia.talrinia.com.talrinia.ui.product.ProductFragment;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileActivity;
import talrinia.talrinia.com.talrinia.ui.rent.RentDetailActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentProcessActivity;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields are bound in onCreate right after setContentView, and every listener and web-service
 * method below reads them, so none of them may run before onCreate has finished binding.
 */
@SuppressLint("SetTextI18n")
public class ChatActivity extends BaseActivity {
    /**
     * Root layout whose visible window frame is compared with the full root height in the
     * global-layout listener to detect the soft keyboard.
     */
    public LinearLayout linearLayoutRootView;
    public ImageView imageViewToolbarBack, imageViewToolbarOptions;
    /**
     * The text of textViewRentProcessAction is both the button label and the panel state. Full
     * labels such as "Ir al alquiler" mean the info is expanded, labels starting with "Info" mean
     * it is collapsed, and the click handler dispatches on the exact string.
     */
    public TextView textViewToolbarTitle, textViewUnblockUser, textViewFreeSend, textViewRentProcessInfo, textViewRentProcessAction, textViewIconFreeSend;
    public TextView textViewGuideAndWhatsApp;
    public WithoutConexionView withoutConexionView;
    public LinearLayout linearLayoutNoticeUserBlocked;
    public ConstraintLayout constraintLayoutContainer, constraintLayoutRentProcess;
    public RecyclerView recyclerViewChatMessages;
    public MessageInput messageInput;

    /**
     * Read once from the launching intent. When true, back navigation opens the chat list instead
     * of only finishing this screen.
     */
    public boolean isActivityOpenFromNotification = false;

    /**
     * Chat shown here. It is first deserialised from the "chat" extra, then replaced by the server
     * copy on each successful wsGetChat. Its id drives every request, and its rent status and
     * isMyProduct decide the rent panel text.
     */
    public Chat chat;
    /**
     * Guard for the keyboard check in the global-layout listener: while it is true, a tall
     * keyboard gap does not schedule another collapse. Code that collapses or expands the rent
     * info sets it and clears it 450 ms later, so the layout passes caused by that change do not
     * re-enter the keyboard branch.
     */
    public boolean blockKeyBoaboardCollapse = false;
    /**
     * Single list instance handed to each new ChatMessageAdapter. It is cleared and refilled
     * rather than reassigned, and kept sorted newest first so the reversed layout shows the newest
     * message at the bottom.
     */
    public final List<ChatMessage> listChatMessages = new ArrayList<>();

    /**
     * Built in loadEvents and passed to every adapter created here, so avatar and message taps
     * reach this activity.
     */
    public ICallbackChatMessageList callbackChatMessageList;
    /**
     * Set by the camera result so that the onResume which follows the return from the camera skips
     * wsGetChat, which would reset the views while the photo is being sent. onResume clears it
     * again after checking it.
     */
    public boolean avoidReload = false;
    /**
     * FileProvider URI of the file the camera writes into. It is kept in a field because the
     * camera result arrives in a separate callback that only gets a result code, and handleImage
     * reads the photo back from this URI.
     */
    public Uri photoUri;
    /**
     * All three launchers are registered inside loadEvents, which runs from onCreate; the Activity
     * Result API requires registration before the activity is started.
     */
    public ActivityResultLauncher<String[]> activityResultRequestPermissionCamera;
    public ActivityResultLauncher<Intent> activityResultLauncherCamera;
    public ActivityResultLauncher<Intent> activityResultLauncherGalery;


    //BROADCAST RECEIVER FROM SERVICES
    public final BroadcastReceiverScreenPriority broadcastReceiverScreenPriority = new BroadcastReceiverScreenPriority() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TALRINIA-LOG", "OnReceive ChatActivity");

            // Chat-message branch: only a NotificationChatMessage extra whose chat id equals this
            // chat's id is acted on. Messages for other chats are left alone and reach the other
            // receivers.
            if (intent.getAction() != null && intent.getAction().equals("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED") &&
                    intent.getExtras() != null) {
                if (intent.getExtras().getSerializable("notificationChatMessage") != null) {
                    Log.d("TALRINIA-LOG", "Mensaje de chat recibido en chat activity.");
                    NotificationChatMessage notificationChatMessage = (NotificationChatMessage) intent.getExtras().getSerializable("notificationChatMessage");
                    if (notificationChatMessage != null && chat.getId().equals(notificationChatMessage.getChatId())) {
                        Log.d("TALRINIA-LOG", "Mensaje de chat recibido en chat activity.");
                        // Silent reload: with true, a failed fetch is only recorded and the
                        // visible list stays as it is.
                        getMessagesChatWS(true);
                        // Consumes the ordered broadcast so receivers with lower priority do not
                        // also get this message while the chat is open.
                        abortBroadcast();
                    }
                }
            } else if (intent.getAction() != null && (intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED") ||
                    intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED")) &&
                    intent.getExtras() != null) {
                if (intent.getExtras().getSerializable("notificationRequestRent") != null) {
                    Log.d("TALRINIA-LOG", "Nueva petición de alquiler o cambio de estado de alguno de ellos recibido en request rent activity.");
                    NotificationRequestRent notificationRequestRent = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");
                    // A rent event belongs to this chat when its rent id equals the chat's rent
                    // id. If the chat has no rent yet, a matching product name or owner username
                    // is enough; for example, a chat without a rent for product "Vestido" reloads
                    // on any event for "Vestido". A match reloads the whole chat, which rebuilds
                    // the rent panel and the messages.
                    if ((chat.getRentId() != null && notificationRequestRent.getRentId().equals(chat.getRentId())) ||
                            (chat.getRentId() == null && ((chat.getProductName().equals(notificationRequestRent.getProductName()) || chat.getOwnerUsername().equals(notificationRequestRent.getOwnerUserName()))))) {
                        wsGetChat();
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        Log.d("TALRINIA-LOG", "Entra on Pause ChatActivity");
        unregisterReceiver(broadcastReceiverScreenPriority);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (isActivityOpenFromNotification) {
            cambiarPantalla(ChatListActivity.class, TypeEntry.LEFT, true, 0, null, false);
        } else {
            finishActivityWithBackTypeEntry(TypeEntry.LEFT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        linearLayoutRootView = findViewById(R.id.linearLayout_RootView);
        imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
        textViewToolbarTitle = findViewById(R.id.textView_ToolbarTitle);
        imageViewToolbarOptions = findViewById(R.id.imageView_ToolbarOptions);
        textViewGuideAndWhatsApp = findViewById(R.id.textView_GuideAndWhatsApp);
        withoutConexionView = findViewById(R.id.withoutConexionView);
        linearLayoutNoticeUserBlocked = findViewById(R.id.linearLayout_NoticeUserBlocked);
        textViewUnblockUser = findViewById(R.id.textView_UnblockUser);
        constraintLayoutContainer = findViewById(R.id.constraintLayout_Container);
        constraintLayoutRentProcess = findViewById(R.id.constraintLayout_RentProcess);
        textViewFreeSend = findViewById(R.id.textView_FreeSend);
        textViewRentProcessInfo = findViewById(R.id.textView_RentProcessInfo);
        textViewRentProcessAction = findViewById(R.id.textView_RentProcessAction);
        textViewIconFreeSend = findViewById(R.id.textView_IconFreeSend);
        recyclerViewChatMessages = findViewById(R.id.recyclerView_ChatMessages);
        messageInput = findViewById(R.id.input);

        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);

        //CHECK EXTRAS
        Bundle extras = getIntent().getExtras();
        // Without extras, isActivityOpenFromNotification and chat keep their defaults, false and
        // null.
        if (extras != null) {
            isActivityOpenFromNotification = extras.containsKey("isActivityOpenFromNotification") && extras.getBoolean("isActivityOpenFromNotification");
            chat = extras.containsKey("chat") ? (Chat) extras.getSerializable("chat") : null;
        }

        //LOAD EVENTS
        loadEvents();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        super.onResume();
        Log.d("TALRINIA-LOG", "Entra on Resume ChatActivity");

        IntentFilter filter = new IntentFilter();
        filter.addAction("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED");
        filter.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED");

        // Priority 2 orders this receiver ahead of lower-priority ones for the same ordered
        // broadcasts, which is what lets abortBroadcast in the chat-message branch hold them back.
        filter.setPriority(2);

        // Only above TIRAMISU is the receiver registered as not exported; on older levels the
        // two-argument form is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
            registerReceiver(broadcastReceiverScreenPriority, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(broadcastReceiverScreenPriority, filter);


        // Sin access token se reinicia la aplicación desde el inicio.
        if (Utilities.getAccessToken() == null) {
            initHomeActivityFromStart();
        } else if (!avoidReload) {
            wsGetChat();
        }

        // Reset on every resume so that only the single resume after a camera result is skipped.
        avoidReload = false;
    }


    //LOAD EVENTS
    @SuppressLint("NonConstantResourceId")
    public final void loadEvents() {
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());

        // Tapping the title opens the product screen with a one-element id list and that same id
        // as the selected product.
        textViewToolbarTitle.setOnClickListener(v -> {
            registerFirebaseEventClick("ChatActivity",
                    "texto toolbar nombre producto", new Product(chat.getProductId(), chat.getProductName()), null);
            Bundle extras = new Bundle();
            ArrayList<Long> listIdsProducts = new ArrayList<>();
            listIdsProducts.add(chat.getProductId());
            extras.putSerializable("listIdsProducts", listIdsProducts);
            extras.putSerializable("idProductSelected", chat.getProductId());
            cambiarPantalla(ProductActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
        });

        // The options menu is built on each tap, so the block item's title reflects the chat's
        // current blocked state.
        imageViewToolbarOptions.setOnClickListener(v -> {
            PopupMenu popupMenuOptions = new PopupMenu(this, v);
            popupMenuOptions.getMenuInflater().inflate(R.menu.menu_chat, popupMenuOptions.getMenu());
            popupMenuOptions.getMenu().findItem(R.id.block_User).setTitle(chat.isUserBlocked() ? "Desbloquar Usuario" : "Bloquear Usuario");
            popupMenuOptions.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.block_User:
                        // Menu taps that arrive while the activity is finishing are consumed
                        // without action, so no dialog is shown on a closing window.
                        if (getActivity() == null || getActivity().isFinishing())
                            return true;
                        // Blocking needs a session. Without an access token the user is sent to
                        // login with the REQUEST_LOGIN code instead of seeing the confirmation
                        // dialog.
                        if (Utilities.getAccessToken() == null) {
                            mostrarMensajeToastAUsuario("Es necesario hacer login para realizar esta acción");
                            cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                        } else {
                            showMessage("Talrinia", "¿Estás seguro de que quieres " + (chat.isUserBlocked() ? "desbloquar" : "bloquear") + " a este usuario?", "Sí, " + (!chat.isUserBlocked() ? "bloquear" : "desbloquar"),
                                    "Cancelar", false, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                                        @Override
                                        public void onClickPositiveButton() {
                                            registerFirebaseEventClick("ChatActivity", "menu bloquear usuario", chat, chat.isUserBlocked() ? "unblock_user" : "block_user");
                                            withoutConexionView.showLoading();
                                            showLoading("Por favor, espere..", 1000);
                                            // Blocking is kept in a local list that is read and
                                            // written through Utilities, and no request is sent
                                            // for it. The change runs 1000 ms after the loading
                                            // views are shown.
                                            new Handler().postDelayed(() -> {
                                                withoutConexionView.setVisibility(View.GONE);
                                                ArrayList<String> listUsersBlocked = Utilities.getUsersBlocked();
                                                if (chat.isUserBlocked()) {
                                                    // The blocked id is always the other party: the
                                                    // interested user when the product is mine,
                                                    // otherwise the owner. Ids are stored as strings, so
                                                    // removal matches by String.equals; for example, id
                                                    // 42 is stored and removed as "42".
                                                    listUsersBlocked.remove(String.valueOf(chat.isMyProduct() ? chat.getInterestedUserId() : chat.getOwnerUserId()));
                                                    mostrarMensaje("TALRINIA", "Se ha desbloqueado correctamente el usuario");
                                                } else {
                                                    listUsersBlocked.add(String.valueOf(chat.isMyProduct() ? chat.getInterestedUserId() : chat.getOwnerUserId()));
                                                    mostrarMensaje("TALRINIA", "Se ha bloqueado correctamente el usuario");
                                                }
                                                Utilities.putUsersBlocked(listUsersBlocked);

                                                // Reloading the chat resets the views and fills them
                                                // again from the fetched chat.
                                                wsGetChat();
                                            }, 1000);
                                        }

                                        @Override
                                        public void onClickNegativeButton() {

                                        }
                                    });
                        }
                        return true;
                    case R.id.delete_Chat:
                        if (getActivity() == null || getActivity().isFinishing())
                            return true;

                        showMessage("Talrinia", "¿Estás seguro de que desea eliminar el chat?", "Si, eliminar",
                                "Cancelar", false, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                                    @Override
                                    public void onClickPositiveButton() {
                                        wsHideChat();
                                    }

                                    @Override
                                    public void onClickNegativeButton() {

                                    }
                                });
                        return true;
                    case R.id.report_Product:
                        registerFirebaseEventClick("ChatActivity", "menu reportar producto", null, null);
                        // The SENDTO intent with a bare mailto: URI is set as the selector, so the
                        // chooser offers only email apps. The SEND intent carries the recipient,
                        // subject and body text.
                        Intent selectorIntentReportProduct = new Intent(Intent.ACTION_SENDTO);
                        selectorIntentReportProduct.setData(Uri.parse("mailto:"));

                        Intent emailIntentReportProduct = new Intent(Intent.ACTION_SEND);
                        emailIntentReportProduct.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        emailIntentReportProduct.putExtra(Intent.EXTRA_SUBJECT, "Reportar producto");
                        emailIntentReportProduct.putExtra(Intent.EXTRA_TEXT, "Hola. Me gustaría reportar el producto \"" + chat.getProductName() + "\" por los siguientes motivos....");
                        emailIntentReportProduct.setSelector(selectorIntentReportProduct);

                        startActivity(Intent.createChooser(emailIntentReportProduct, "Enviar Reporte"));
                        return true;

                    case R.id.report_User:
                        registerFirebaseEventClick("ChatActivity", "menu reportar usuario", null, null);
                        Intent selectorIntentReportUser = new Intent(Intent.ACTION_SENDTO);
                        selectorIntentReportUser.setData(Uri.parse("mailto:"));

                        Intent emailIntentReportUser = new Intent(Intent.ACTION_SEND);
                        emailIntentReportUser.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        emailIntentReportUser.putExtra(Intent.EXTRA_SUBJECT, "Reportar Usuario");
                        // The reported user is the other party, chosen the same way as when
                        // blocking: the interested username on my own product, otherwise the owner
                        // username.
                        emailIntentReportUser.putExtra(Intent.EXTRA_TEXT, "Hola. Me gustaría reportar al usuario \"" + (chat.isMyProduct() ? chat.getInterestedUsername() : chat.getOwnerUsername()) + "\" por los siguientes motivos....");
                        emailIntentReportUser.setSelector(selectorIntentReportUser);

                        startActivity(Intent.createChooser(emailIntentReportUser, "Enviar Reporte"));
                        return true;

                    case R.id.see_product:
                        registerFirebaseEventClick("ChatActivity", "menu ver producto", new Product(chat.getProductId(), chat.getProductName()), null);
                        Bundle extras = new Bundle();
                        ArrayList<Long> listIdsProducts = new ArrayList<>();
                        listIdsProducts.add(chat.getProductId());
                        extras.putSerializable("listIdsProducts", listIdsProducts);
                        extras.putSerializable("idProductSelected", chat.getProductId());
                        cambiarPantalla(ProductActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
                        return true;
                }
                return true;
            });
            popupMenuOptions.show();
        });

        // The retry action of the error view repeats the full chat load, not just the message
        // fetch.
        withoutConexionView.setiCallBackRefresh(() -> {
            wsGetChat();
        });

        // Button on the blocked notice, which shows only for blocked chats. It toggles the same
        // local block list as the menu item, with a cancelable dialog and a 500 ms delay before
        // the change.
        textViewUnblockUser.setOnClickListener(v -> {
            if (getActivity() == null || getActivity().isFinishing())
                return;

            showMessage("Talrinia", "¿Estás seguro de que quieres " + (chat.isUserBlocked() ? "desbloquar" : "bloquear") + " a este usuario?", "Sí, " + (!chat.isUserBlocked() ? "bloquear" : "desbloquar"),
                    "Cancelar", true, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                        @Override
                        public void onClickPositiveButton() {
                            registerFirebaseEventClick("ChatActivity", "texto desbloquar usuario", chat, chat.isUserBlocked() ? "unblock_user" : "block_user");
                            withoutConexionView.showLoading();
                            new Handler().postDelayed(() -> {
                                withoutConexionView.setVisibility(View.GONE);
                                ArrayList<String> listUsersBlocked = Utilities.getUsersBlocked();
                                if (chat.isUserBlocked()) {
                                    listUsersBlocked.remove(String.valueOf(chat.isMyProduct() ? chat.getInterestedUserId() : chat.getOwnerUserId()));
                                    mostrarMensaje("TALRINIA", "Se ha desbloqueado correctamente el usuario");
                                } else {
                                    listUsersBlocked.add(String.valueOf(chat.isMyProduct() ? chat.getInterestedUserId() : chat.getOwnerUserId()));
                                    mostrarMensaje("TALRINIA", "Se ha bloqueado correctamente el usuario");
                                }
                                Utilities.putUsersBlocked(listUsersBlocked);

                                wsGetChat();
                            }, 500);
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        });

        // Tapping the rent panel only collapses it; expanding goes through the action button's
        // "Info" labels.
        constraintLayoutRentProcess.setOnClickListener(v -> {
            if (textViewRentProcessInfo.getVisibility() == View.VISIBLE) {
                collapseInfoRentProcess();
            }
        });

        // Al terminar un scroll hacia abajo se colapsa la información del alquiler
        recyclerViewChatMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers the last visible adapter position from the previous scroll callback. With
            // the reversed layout, larger positions are older messages.
            public int lastVisibleItemPosition;
            public boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Detectar cuando finaliza el scroll
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrollingDown) {
                    // When a scroll that was raising the last visible position comes to rest, the
                    // rent info is collapsed. The flag blocks the keyboard check for 450 ms so the
                    // resulting layout change does not trigger a second collapse.
                    blockKeyBoaboardCollapse = true;
                    collapseInfoRentProcess();
                    new Handler().postDelayed(() -> blockKeyBoaboardCollapse = false, 450);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Obtener el último elemento visible en la parte superior
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int newLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int currentTotalItemCount = layoutManager.getChildCount();

                // Equal positions leave the direction unchanged, so small scrolls inside one item
                // keep the previous value.
                if (newLastVisibleItemPosition > lastVisibleItemPosition) {
                    // El usuario está bajando
                    isScrollingDown = true;
                } else if (newLastVisibleItemPosition < lastVisibleItemPosition) {
                    // El usuario está subiendo
                    isScrollingDown = false;
                }

                // Actualiza el último elemento visible en la parte superior
                lastVisibleItemPosition = newLastVisibleItemPosition;
            }
        });

        // Keyboard detection: the keyboard height is the root view height minus the bottom of the
        // visible window frame, and the keyboard counts as shown above 15 percent of that height.
        // For example, a 2000 px root with the frame bottom at 1200 gives 800 px, which is above
        // the 300 px threshold, so the rent info is collapsed 250 ms later and the guard is
        // cleared at 450 ms.
        linearLayoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            linearLayoutRootView.getWindowVisibleDisplayFrame(r);

            // Obtener la altura de la pantalla
            int screenHeight = linearLayoutRootView.getRootView().getHeight();
            Log.d("TALRINIA-LOG", "screenHeight :: " + screenHeight);

            // Calcular la altura del teclado
            int keypadHeight = screenHeight - r.bottom;
            Log.d("TALRINIA-LOG", "keyboardHeight :: " + keypadHeight);

            // Verificar si el teclado apareció (umbral de altura)
            if (keypadHeight > screenHeight * 0.15 && !blockKeyBoaboardCollapse) {
                blockKeyBoaboardCollapse = true;
                Log.d("TALRINIA-LOG", "Muestra teclado");
                new Handler().postDelayed(this::collapseInfoRentProcess, 250);
                new Handler().postDelayed(() -> blockKeyBoaboardCollapse = false, 450);
            }
        });

        // Opens the help screen on its shipping section. This link is visible only in the rent
        // states that set textViewFreeSend to visible.
        textViewFreeSend.setOnClickListener(v -> {
            registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "texto enviar gratis", null, "access_help");
            Bundle bundle = new Bundle();
            bundle.putSerializable("helpScreen", HelpScreen.GENERAL_HELP_ENVIOS);
            cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
        });

        // Dispatches on the current label text, so the strings here must match exactly those set
        // in loadViewsProccessRent, collapseInfoRentProcess and expandInfoRentProcess. "Ver
        // solicitud", and "Ver detalles" for a canceled or rejected rent, pass typeClose LEFT to
        // the rent process screen.
        textViewRentProcessAction.setOnClickListener(v -> {
            if (textViewRentProcessAction.getText().equals("Ver solicitud")) {
                registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "Ver solicitud", chat, "access_request_rent");
                Bundle extras = new Bundle();
                extras.putLong("idRent", chat.getRentId());
                extras.putString("lastScreen", ChatActivity.class.getSimpleName());
                extras.putSerializable("typeClose", TypeEntry.LEFT);
                cambiarPantalla(RentProcessActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
            } else if (textViewRentProcessAction.getText().equals("Ir al alquiler")) {
                registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "Ir al alquiler", chat, "access_process_rent");
                Bundle extras = new Bundle();
                extras.putLong("idRent", chat.getRentId());
                extras.putString("lastScreen", ChatActivity.class.getSimpleName());
                cambiarPantalla(RentProcessActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
            } else if (textViewRentProcessAction.getText().equals("Ver detalles")) {
                // For canceled or rejected rents the request screen is opened again; any other
                // state labelled "Ver detalles" goes to the rent detail screen. These branches
                // need the chat to have a rent id, since it is unboxed into putLong.
                if (chat.getRentStatus().equals(StatusRent.CANCELED.name()) || chat.getRentStatus().equals(StatusRent.REJECTED.name())) {
                    registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "Ver detalles", chat, "access_request_rent");
                    Bundle extras = new Bundle();
                    extras.putLong("idRent", chat.getRentId());
                    extras.putString("lastScreen", ChatActivity.class.getSimpleName());
                    extras.putSerializable("typeClose", TypeEntry.LEFT);
                    cambiarPantalla(RentProcessActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
                } else {
                    registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "Ver detalles", chat, "access_detail_rent");
                    Bundle extras = new Bundle();
                    extras.putLong("idRent", chat.getRentId());
                    extras.putSerializable("typeClose", TypeEntry.LEFT);
                    cambiarPantalla(RentDetailActivity.class, TypeEntry.RIGHT, false, 0, extras, false);
                }
            } else if (textViewRentProcessAction.getText().equals("Solicitar alquiler") || textViewRentProcessAction.getText().equals("Solicitar de nuevo")) {
                // Both request labels start the background rent request; they are set only on the
                // interested user's side of the panel.
                wsRequestRent();
            } else if (textViewRentProcessAction.getText().toString().startsWith("Info")) {
                // Any label starting with "Info" marks a collapsed panel. Expanding under the
                // guard keeps the keyboard check from reacting to the layout change for 450 ms.
                blockKeyBoaboardCollapse = true;
                expandInfoRentProcess();
                new Handler().postDelayed(() -> blockKeyBoaboardCollapse = false, 450);
            }
        });

        // Avatar taps open the profile of the message's author: the interested user if the ids
        // match, otherwise the owner.
        callbackChatMessageList = new ICallbackChatMessageList() {
            @Override
            public void onClickUserAvatar(ChatMessage chatMessage) {
                if (chatMessage.getUserId().equals(chat.getInterestedUserId())) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("idUser", chat.getInterestedUserId());
                    registerFirebaseEventClick("ChatActivity", "Imagen usuario mensaje", new Owner(chat.getInterestedUserId(), chat.getInterestedUsername()), "access_profile");
                    cambiarPantalla(ProfileActivity.class, TypeEntry.NONE, false, 0, extras, false);
                } else {
                    Bundle extras = new Bundle();
                    extras.putSerializable("idUser", chat.getOwnerUserId());
                    registerFirebaseEventClick("ChatActivity", "Imagen usuario mensaje", new Owner(chat.getOwnerUserId(), chat.getOwnerUsername()), "access_profile");
                    cambiarPantalla(ProfileActivity.class, TypeEntry.NONE, false, 0, extras, false);
                }
            }

            @Override
            public void onClickMessage(ChatMessage chatMessage) {
                // Only image messages react to taps, opening the full-screen image viewer at
                // position 0 of a one-image list.
                if (chatMessage.getImageUrl() != null) {
                    registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "Mensaje", chatMessage, null);
                    Bundle extras = new Bundle();
                    ArrayList<String> urlImages = new ArrayList<>();
                    urlImages.add(chatMessage.getImageUrl());
                    extras.putSerializable("urlImages", urlImages);
                    extras.putSerializable("position", 0);
                    cambiarPantalla(ImageDetailActivity.class, TypeEntry.NONE, false, 0, extras, false);
                }
            }
        };

        // Blank or whitespace-only input is not sent, and text is trimmed before it is wrapped in
        // a ChatMessage with no image. Returning false leaves the text in the field;
        // wsCreateMessage clears it only once the server accepts the message.
        messageInput.setInputListener(input -> {
            registerFirebaseEventClick("ChatActivity", "boton enviar mensaje chat", chat, null);
            if (!input.toString().trim().isEmpty())
                wsCreateMessage(new ChatMessage(input.toString().trim(), null));
            return false;
        });

        // The attachment button offers camera or gallery. Option 0 asks for the camera permission
        // first when it is missing, and the permission callback then starts the same capture flow.
        messageInput.setAttachmentsListener(() -> {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());

            alertDialog.setTitle("Selecciona una opción");

            // Set the options for the dialog
            alertDialog.setItems(new CharSequence[]{"Realizar Fotografía", "Seleccionar desde galería"}, (dialog, which) -> {
                switch (which) {
                    case 0:
                        if (!Utilities.permisoCamera(getActivity())) {
                            // Solicitamos permiso porque no lo tiene.
                            activityResultRequestPermissionCamera.launch(new String[]{Manifest.permission.CAMERA});
                        } else {
                            Intent intentTomarFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Create a file to save the image
                            File photoFile = null;
                            try {
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                // The photo goes to a temporary JPEG in the app's external
                                // Pictures directory. createTempFile adds a random part after the
                                // timestamp prefix, so two photos taken in the same second still
                                // get separate files.
                                photoFile = File.createTempFile(
                                        "JPEG_" + timeStamp + "_",  /* prefix */
                                        ".jpg",         /* suffix */
                                        getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)       /* directory */
                                );

                                // The file is exposed through the app's FileProvider authority,
                                // and the camera writes the full image to that URI via
                                // EXTRA_OUTPUT.
                                photoUri = FileProvider.getUriForFile(getActivity(), "talrinia.talrinia.com.talrinia.fileprovider", photoFile);
                                intentTomarFoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                // Iniciamos la actividad para tomar la foto.
                                activityResultLauncherCamera.launch(intentTomarFoto);
                            } catch (IOException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                mostrarMensaje("TALRINIA", "Se ha producido un error al intentar abrir la cámara");
                            }
                        }
                        break;
                    case 1:
                        Intent intentGallery = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                        activityResultLauncherGalery.launch(intentGallery);
                        break;
                }
            });

            // Show the dialog
            alertDialog.show();
        });

        // Runs after the permission dialog. The permission is checked again instead of reading the
        // result map, and a refusal only shows a message.
        activityResultRequestPermissionCamera = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                    if (Utilities.permisoCamera(getActivity())) {
                        Intent intentTomarFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        try {
                            // La foto se guarda en un fichero para poder enviarla después
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                            File photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                                    getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                            photoUri = FileProvider.getUriForFile(getActivity(), "talrinia.talrinia.com.talrinia.fileprovider", photoFile);
                            intentTomarFoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            activityResultLauncherCamera.launch(intentTomarFoto);
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            mostrarMensaje("TALRINIA", "Se ha producido un error al intentar abrir la cámara");
                        }
                    } else {
                        mostrarMensaje("TALRINIA", "Para poder utilizar la cámara tienes que aceptar los permisos.");
                    }
                });

        // The camera result carries no image data, so the photo is read from photoUri. avoidReload
        // is set whatever the result code, so the next resume skips the chat reload even when the
        // capture was cancelled.
        activityResultLauncherCamera = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    avoidReload = true;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        handleImage(photoUri);
                    }
                }
        );

        // A gallery pick returns the chosen image as the result intent's data URI, which goes
        // straight to handleImage.
        activityResultLauncherGalery = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        Uri selectedImageUri = data.getData();
                        // Procesar la URI de la imagen seleccionada
                        handleImage(selectedImageUri);
                    }
                }
        );

    }

    /**
     * Turns an image URI into a single-line Base64 JPEG and sends it as an image message with null
     * text. A null bitmap sends nothing; an IOException from reading the image is recorded and
     * shown as a send error.
     */
    public final void handleImage(Uri uri) {
        try {
            Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            if (bitmapImage != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap returned by Utilities.rotateIfNecesary is the one that gets
                // compressed, at JPEG quality 90.
                bitmapImage = Utilities.rotateIfNecesary(bitmapImage, uri);
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                String img_str = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                // Base64.DEFAULT wraps its output with line breaks; removing them yields one
                // continuous string for the request body.
                img_str = img_str.replace("\n", ""); // remove newline character, just in case
                wsCreateMessage(new ChatMessage(null, img_str));
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            mostrarMensaje("TALRINIA", "Se ha producido un error al enviar la imagen.");
        }
    }

    /**
     * Resets the screen to its loading state before each chat fetch: toolbar title from the
     * current chat, options hidden, status view visible, and the blocked notice, rent panel and
     * message container hidden. It also rebuilds the help line with two clickable red links and a
     * trailing icon.
     */
    public final void ponerVistasEnEstadoInicial() {
        textViewToolbarTitle.setText(chat.getProductName());
        imageViewToolbarOptions.setVisibility(View.GONE);
        withoutConexionView.setVisibility(View.VISIBLE);
        linearLayoutNoticeUserBlocked.setVisibility(View.GONE);
        constraintLayoutRentProcess.setVisibility(View.GONE);
        constraintLayoutContainer.setVisibility(View.GONE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("¿Necesitas ayuda? Consulta nuestra ");
        // Span offsets are taken from the builder length around each append. The first link starts
        // at 35, the length of the opening sentence, and ends at 52 after the 17-character link
        // text.
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append("Guía del alquiler");
        int end = spannableStringBuilder.length();
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at a span's start would join it, but text
        // appended right after it does not, so each later append stays outside the previous link.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Crear un ClickableSpan personalizado
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Acción a realizar al hacer clic en la palabra específica
                registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "texto guía del alquiler", null, "access_help");
                Bundle bundle = new Bundle();
                bundle.putSerializable("helpScreen", HelpScreen.GUIDE_RENT);
                cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
            }
        };

        // Aplicar el ClickableSpan al texto del enlace
        spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(" y si tienes dudas escríbenos por ");
        start = spannableStringBuilder.length();
        spannableStringBuilder.append("WhatsApp");
        end = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Crear un ClickableSpan personalizado
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Starting ACTION_VIEW throws when no app can handle the link; the catch turns
                // that into a message instead of a crash.
                try {
                    registerFirebaseEventClick("ChatActivity", "texto whatsapp", null, null);
                    String url = "https://api.whatsapp.com/send?phone=" + "+34000000000";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    mostrarMensaje("Talrinia", "No se ha encontrado la aplicación de WhatsApp instalada en su dispositivo o se produjo un problema al abrirla");
                }
            }
        };
        // Aplicar el ClickableSpan al texto del enlace
        spannableStringBuilder.setSpan(clickableSpan2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Espacio antes del icono
        spannableStringBuilder.append(" ");

        // Utilizar ContextCompat para obtener un Drawable
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_whatsapp);
        // Get the size of the text in pixels
        float textSize = textViewGuideAndWhatsApp.getTextSize();
        // The icon is scaled to 1.3 times the text size; for example, 40 px text gives a 52 px
        // square icon.
        int imageSize = (int) (textSize * 1.3);
        iconDrawable.setBounds(0, 0, imageSize, imageSize);

        // Carácter que ocupará el icono
        spannableStringBuilder.append(" ");

        // Two spaces are appended: the first separates the link from the icon, and the ImageSpan
        // covers only the second one, the final character.
        spannableStringBuilder.setSpan(new ImageSpan(iconDrawable), (spannableStringBuilder.length() - 1), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Establecer el SpannableStringBuilder en el TextView
        textViewGuideAndWhatsApp.setText(spannableStringBuilder);

        // Permitir clics en el TextView
        textViewGuideAndWhatsApp.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called after each successful chat fetch. A blocked chat shows only the blocked notice and
     * loads no messages, which leaves the message container hidden. Otherwise the rent panel is
     * filled and expanded, and the messages are fetched with visible error handling.
     */
    public final void loadViewsChatAndRent() {
        imageViewToolbarOptions.setVisibility(View.VISIBLE);

        if (chat.isUserBlocked()) {
            withoutConexionView.setVisibility(View.GONE);
            linearLayoutNoticeUserBlocked.setVisibility(View.VISIBLE);
        } else {

            loadViewsProccessRent();
            expandInfoRentProcess();

            // Reverse layout puts adapter position 0 at the bottom, matching the newest-first sort
            // of listChatMessages, so the newest message sits next to the input.
            LinearLayoutManager linearLayoutManagerChatMessages = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
            recyclerViewChatMessages.setLayoutManager(linearLayoutManagerChatMessages);

            getMessagesChatWS(false);
        }
    }

    /**
     * Maps the pair of role (isMyProduct) and rent status to panel visibility, info text and
     * action label. On the owner's side a chat with no rent hides the panel; on the interested
     * side it invites a first request. Statuses not listed leave the texts as they were.
     */
    @SuppressLint("SetTextI18n")
    public final void loadViewsProccessRent() {
        if (chat.isMyProduct()) {
            if (chat.getRentStatus() == null) {
                constraintLayoutRentProcess.setVisibility(View.GONE);
            } else if (chat.getRentStatus().equals(StatusRent.REQUEST.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.VISIBLE);
                textViewRentProcessInfo.setText(chat.getInterestedUsername() + " ha solicitado el alquiler de esta prenda. Habla con ella para resolver dudas y confirmar la entrega.");
                textViewRentProcessAction.setText("Ver solicitud");
            } else if (chat.getRentStatus().equals(StatusRent.REJECTED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText("Solicitud de alquiler rechazada.");
                textViewRentProcessAction.setText("Ver detalles");
            } else if (chat.getRentStatus().equals(StatusRent.CANCELED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText(chat.getInterestedUsername() + " ha cancelado la solicitud del alquiler.");
                textViewRentProcessAction.setText("Ver detalles");
            } else if (chat.getRentStatus().equals(StatusRent.ACCEPTED.name()) || chat.getRentStatus().equals(StatusRent.PAYMENT_REQUEST.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.VISIBLE);
                textViewRentProcessInfo.setText("Has aceptado la solicitud de alquiler de " + chat.getInterestedUsername() + "\n👉 Habla con ella para confirmar los detalles de la entrega. " +
                        chat.getInterestedUsername() + " deberá pagar el alquiler antes de llevarse la prenda.");
                textViewRentProcessAction.setText("Ir al alquiler");
            } else if (chat.getRentStatus().equals(StatusRent.DELIVERED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText("¡Alquiler pagado!\n💸 " + chat.getInterestedUsername() +
                        " ha realizado el pago. Cuando te devuelva la prenda, recuerda darle el código para poder confirmar la devolución.");
                textViewRentProcessAction.setText("Ir al alquiler");
            } else if (chat.getRentStatus().equals(StatusRent.RETURNED.name()) || chat.getRentStatus().equals(StatusRent.FINALIZED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText("¡Alquiler finalizado!\n✅ Muchas gracias por contribuir a un consumo de moda más responsable.");
                textViewRentProcessAction.setText("Ver detalles");
            }
        } else {
            // On the interested user's side, rejected, canceled, returned and finalized rents all
            // offer "Solicitar de nuevo", which starts a new request.
            if (chat.getRentStatus() == null) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.VISIBLE);
                textViewRentProcessInfo.setText("Solicita a " + chat.getOwnerUsername() + " el alquiler de la prenda");
                textViewRentProcessAction.setText("Solicitar alquiler");
            } else if (chat.getRentStatus().equals(StatusRent.REQUEST.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.VISIBLE);
                textViewRentProcessInfo.setText("¡Alquiler solicitado!\nTe avisaremos cuando " + chat.getOwnerUsername() + " acepte la solicitud.");
                textViewRentProcessAction.setText("Ver solicitud");
            } else if (chat.getRentStatus().equals(StatusRent.REJECTED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText(chat.getOwnerUsername() + " ha rechazado tu solicitud.");
                textViewRentProcessAction.setText("Solicitar de nuevo");
            } else if (chat.getRentStatus().equals(StatusRent.CANCELED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText("Solicitud de alquiler cancelada.");
                textViewRentProcessAction.setText("Solicitar de nuevo");
            } else if (chat.getRentStatus().equals(StatusRent.ACCEPTED.name()) || chat.getRentStatus().equals(StatusRent.PAYMENT_REQUEST.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.VISIBLE);
                textViewRentProcessInfo.setText("¡Enhorabuena! " + chat.getOwnerUsername() + " ha aceptado tu solicitud.\n👉 Habla con ella para concretar los detalles de la entrega y paga el alquiler cuando recibas la prenda.");
                textViewRentProcessAction.setText("Ir al alquiler");
            } else if (chat.getRentStatus().equals(StatusRent.DELIVERED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText("¡Alquiler en marcha!\n👉 Cuando la devuelvas recuerda pedirle a " + chat.getOwnerUsername() +
                        " el código de devolución de esta forma queda constancia de que tú has devuelto la prenda y que " + chat.getOwnerUsername() + " la ha recibido de vuelta.");
                textViewRentProcessAction.setText("Ir al alquiler");
            } else if (chat.getRentStatus().equals(StatusRent.RETURNED.name()) || chat.getRentStatus().equals(StatusRent.FINALIZED.name())) {
                constraintLayoutRentProcess.setVisibility(View.VISIBLE);
                textViewFreeSend.setVisibility(View.GONE);
                textViewRentProcessInfo.setText("¡Alquiler finalizado!\n✅ Muchas gracias por contribuir a un consumo de moda más responsable.");
                textViewRentProcessAction.setText("Solicitar de nuevo");
            }
        }

        // If the info was collapsed, it is expanded again and the small shipping icon hidden, so
        // the panel matches the full labels just set.
        if (textViewRentProcessInfo.getVisibility() != View.VISIBLE) {
            expand(textViewRentProcessInfo);
            textViewIconFreeSend.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses the info and swaps the label to its short "Info" form; for example, "Ir al
     * alquiler" becomes "Info Alquiler". Panels showing a request label are never collapsed, so
     * the request prompt stays readable, and info that is already collapsed is left alone.
     */
    public void collapseInfoRentProcess() {
        if (!textViewRentProcessAction.getText().toString().equals("Solicitar alquiler") && !textViewRentProcessAction.getText().toString().equals("Solicitar de nuevo")) {
            if (textViewRentProcessInfo.getVisibility() == View.VISIBLE) {
                collapse(textViewRentProcessInfo);

                // The shipping link is replaced by its icon only if the link was visible, so
                // states that hide the link do not gain an icon.
                if (textViewFreeSend.getVisibility() == View.VISIBLE) {
                    textViewIconFreeSend.setVisibility(View.VISIBLE);
                    textViewFreeSend.setVisibility(View.GONE);
                }

                final String textViewRentProcessActionText = textViewRentProcessAction.getText().toString();
                switch (textViewRentProcessActionText) {
                    case "Ir al alquiler":
                        textViewRentProcessAction.setText("Info Alquiler");
                        break;
                    case "Ver detalles":
                        textViewRentProcessAction.setText("Info");
                        break;
                    case "Ver solicitud":
                        textViewRentProcessAction.setText("Info Solicitud");
                        break;
                }
            }
        }
    }

    /**
     * Reverse of collapseInfoRentProcess: it restores the full label from its "Info" form and
     * swaps the icon back for the shipping link. It does nothing when the info is already visible.
     */
    public void expandInfoRentProcess() {
        if (textViewRentProcessInfo.getVisibility() != View.VISIBLE) {
            expand(textViewRentProcessInfo);

            if (textViewIconFreeSend.getVisibility() == View.VISIBLE) {
                textViewIconFreeSend.setVisibility(View.INVISIBLE);
                textViewFreeSend.setVisibility(View.VISIBLE);
            }
            final String textViewRentProcessActionText = textViewRentProcessAction.getText().toString();
            switch (textViewRentProcessActionText) {
                case "Info Alquiler":
                    textViewRentProcessAction.setText("Ir al alquiler");
                    break;
                case "Info":
                    textViewRentProcessAction.setText("Ver detalles");
                    break;
                case "Info Solicitud":
                    textViewRentProcessAction.setText("Ver solicitud");
                    break;
            }
        }
    }


    // WS
    public final void wsGetChat() {
        // Every chat fetch starts from the loading state. A success replaces the chat field and
        // rebuilds the views, and a 401 clears both stored tokens and opens login. Any other
        // response is thrown as an exception, so it shares the error view with exceptions raised
        // while building the views.
        ponerVistasEnEstadoInicial();
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getChatById(chat.getId()).enqueue(new Callback<Chat>() {
            @Override
            public void onResponse(@NonNull Call<Chat> call, @NonNull Response<Chat> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // The response replaces the chat object, so handlers that read chat later
                        // see the server's rent status and flags.
                        chat = response.body();

                        loadViewsChatAndRent();
                    } else if (response.code() == 401) {
                        Utilities.putAccessToken(null);
                        Utilities.putRefreshToken(null);
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                    } else {
                        throw new Exception(response.toString());
                    }
                } catch (Exception e) {
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los mensajes del chat, por favor, vuelva a intentarlo más tarde.");
                    constraintLayoutContainer.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Chat> call, @NonNull Throwable t) {
                // Network-level failures show a connection message, and the error view's retry
                // calls wsGetChat again.
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar los mensajes del chat. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                constraintLayoutContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Replaces the whole message list from the server. When isWithoutWithoutConexionLoading is
     * true, errors are only recorded and the views are left as they are.
     */
    private void getMessagesChatWS(boolean isWithoutWithoutConexionLoading) {
        // The server list replaces the local one completely, so a message added locally by
        // wsCreateMessage is dropped unless the server returns it.
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).getChatMessagesByChatId(chat.getId()).enqueue(new Callback<List<ChatMessage>>() {
            @Override
            public void onResponse(@NonNull Call<List<ChatMessage>> call, @NonNull Response<List<ChatMessage>> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        withoutConexionView.setVisibility(View.GONE);
                        constraintLayoutContainer.setVisibility(View.VISIBLE);

                        // If the last element of the server list has the automatic greeting text
                        // that wsRequestRent posts into an empty chat, it is removed before
                        // display; only the last element is checked.
                        if (!response.body().isEmpty() && "Hola, te acabo de solicitar un alquiler de esta prenda.".equals(response.body().get(response.body().size() - 1).getText())) {
                            response.body().remove(response.body().size() - 1);
                        }

                        // The list is cleared and refilled in place because each adapter holds
                        // this same instance.
                        listChatMessages.clear();
                        listChatMessages.addAll(response.body());

                        List<ChatMessage> listChatMessagesTemp = new ArrayList<>();
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String previousDate = "";
                        // A day header is inserted whenever a message's dd-MM-yyyy string differs
                        // from the previous message's, in the order the server returned them. For
                        // example, messages on days A, A, B give header A, two messages, header B,
                        // one message.
                        for (ChatMessage chatMessage : listChatMessages) {
                            String currentDate = dateFormat.format(chatMessage.getCreatedDateAsDate());

                            // Comparar con la fecha anterior
                            if (!currentDate.equals(previousDate)) {
                                // Day headers are plain ChatMessage objects that carry the day
                                // string through setSystemMessage and have no text or image.
                                ChatMessage chatMessageDatabase = new ChatMessage();
                                chatMessageDatabase.setSystemMessage(currentDate);
                                // Each day header is a system message whose createdDate is the
                                // local midnight of that day, written as a UTC stamp in the same
                                // format as the messages.
                                // In the descending sort below, the header therefore lands after
                                // every message of that day.
                                Calendar calendarDay = Calendar.getInstance();
                                calendarDay.setTime(chatMessage.getCreatedDateAsDate());
                                calendarDay.set(Calendar.HOUR_OF_DAY, 0);
                                calendarDay.set(Calendar.MINUTE, 0);
                                calendarDay.set(Calendar.SECOND, 0);
                                calendarDay.set(Calendar.MILLISECOND, 0);
                                chatMessageDatabase.setCreatedDate(utcFormat.format(calendarDay.getTime()));
                                listChatMessagesTemp.add(chatMessageDatabase);
                                previousDate = currentDate;
                            }

                            // Agregar el evento actual a la nueva lista
                            listChatMessagesTemp.add(chatMessage);
                        }
                        listChatMessages.clear();
                        listChatMessages.addAll(listChatMessagesTemp);

                        // Messages are ordered by comparing their createdDate values, newest
                        // first. This order together with the reversed layout manager places the
                        // newest item at the bottom.
                        listChatMessages.sort((chatMessage1, chatMessage2) -> chatMessage2.getCreatedDate().compareTo(chatMessage1.getCreatedDate()));

                        // A new adapter is created on every refresh over the same list instance,
                        // so the whole list is bound again.
                        recyclerViewChatMessages.setAdapter(new ChatMessageAdapter(listChatMessages, callbackChatMessageList));
                    } else if (response.code() == 401) {
                        // A 401 opens login with the REQUEST_LOGIN code, and the stored tokens are
                        // left as they are.
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        throw new RuntimeException("Error desconocido al recuperar los mensajes del chat." + response.toString());
                    }
                } catch (Exception e) {
                    if (!isWithoutWithoutConexionLoading) {
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los mensajes del chat, por favor, vuelva a intentarlo más tarde.");
                        constraintLayoutContainer.setVisibility(View.GONE);
                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ChatMessage>> call, @NonNull Throwable t) {
                if (!isWithoutWithoutConexionLoading) {
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("No se han podido recuperar los mensajes del chat. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                    constraintLayoutContainer.setVisibility(View.GONE);
                }
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Shows the message at once by adding it to the shared list and rebinding, then disables the
     * send button while the request runs. On success the input is cleared and the list reloaded
     * silently. The button is re-enabled on every outcome, since the line after the try block runs
     * for success, 401 and errors alike.
     */
    public void wsCreateMessage(ChatMessage chatMessage) {
        listChatMessages.add(chatMessage);
        listChatMessages.sort((chatMessage1, chatMessage2) -> chatMessage2.getCreatedDate().compareTo(chatMessage1.getCreatedDate()));
        recyclerViewChatMessages.setAdapter(new ChatMessageAdapter(listChatMessages, callbackChatMessageList));

        messageInput.getButton().setEnabled(false);

        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).createMessage(chat.getId(), chatMessage).enqueue(new Callback<ChatMessage>() {
            @Override
            public void onResponse(@NonNull Call<ChatMessage> call, @NonNull Response<ChatMessage> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        messageInput.getInputEditText().setText("");
                        // The reload after a successful send is silent, so a failed refresh leaves
                        // the current list on screen instead of the error view.
                        getMessagesChatWS(true);
                    } else if (response.code() == 401) {
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        throw new RuntimeException("Error desconocido al enviar el mensaje." + response.toString());
                    }
                } catch (Exception e) {
                    mostrarMensaje("TALRINIA", "No se ha podido enviar el mensaje, por favor, vuelva a intentarlo más tarde");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                messageInput.getButton().setEnabled(true);
            }

            @Override
            public void onFailure(@NonNull Call<ChatMessage> call, @NonNull Throwable t) {
                messageInput.getButton().setEnabled(true);
                mostrarMensaje("TALRINIA", "No se ha podido enviar el mensaje, por favor, compruebe su conexión y vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Hides the chat on the server. The status view covers the screen while the request runs and
     * is hidden again on every outcome; on success the event is logged, a toast is shown and back
     * navigation runs.
     */
    public void wsHideChat() {
        withoutConexionView.setVisibility(View.VISIBLE);
        ApiClientPHP.getClient(false).create(APIInterfacePHP.class).hideChat(chat.getId()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                withoutConexionView.setVisibility(View.GONE);
                try {
                    if (response.isSuccessful()) {
                        registerFirebaseEventClick("ChatActivity", "menu borrar conversacion", chat, "delete_chat");
                        mostrarMensajeToastAUsuario("El chat ha sido eliminado correctamente.");
                        // Goes through onBackPressed so the same notification-aware navigation as
                        // the back arrow applies.
                        onBackPressed();
                    } else if (response.code() == 401) {
                        cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                    } else {
                        throw new RuntimeException("Error desconocido al eliminar el chat" + response.toString());
                    }
                } catch (Exception e) {
                    mostrarMensaje("TALRINIA", "Se ha producido un error al eliminar el chat, por favor, vuelva a intentarlo más tarde.");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                withoutConexionView.setVisibility(View.GONE);
                mostrarMensaje("TALRINIA", "No se ha podido eliminar el chat. Compruebe su conexión y vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Requests a rent for this chat's product with blocking Retrofit calls on a one-off background
     * thread, posting UI changes to the main looper. The steps run in order: fetch the messages,
     * post the automatic greeting if the chat is empty, then send the request with the product id
     * as a string and the other three fields null.
     */
    public final void wsRequestRent() {
        withoutConexionView.showLoading();
        // A new single-thread executor is created for each call; the shutdown below lets the
        // submitted task finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();  // Define el executor (hilo)
        Handler handler = new Handler(Looper.getMainLooper());  // Handler para ejecutar código en el hilo principal


        // Every call uses execute(), which blocks until the response arrives, so this work has to
        // stay off the main thread.
        executor.execute(() -> {
            try {

                // Obtienes los mensajes del chat.
                Response<List<ChatMessage>> responseGetMessages = ApiClientPHP.getClient(true)
                        .create(APIInterfacePHP.class)
                        .getChatMessagesByChatId(chat.getId()).execute();

                // Verificas si la respuesta fue exitosa y el cuerpo no es nulo.
                if (responseGetMessages.isSuccessful() && responseGetMessages.body() != null) {

                    // Verificar si la lista de mensajes está vacía.
                    // En caso de estar vacía crear un nuevo mensaje.
                    if (responseGetMessages.body().isEmpty()) {
                        // Crear un nuevo mensaje si el chat está vacío.
                        Response<ChatMessage> responseCreateMessage = ApiClientPHP.getClient(true)
                                .create(APIInterfacePHP.class)
                                .createMessage(chat.getId(), new ChatMessage("Hola, te acabo de solicitar un alquiler de esta prenda.", null)).execute();

                        // Verificar si la creación fue exitosa.
                        if (responseCreateMessage.code() == 401) {
                            handler.post(() -> cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false));
                            return;
                        } else if (!responseCreateMessage.isSuccessful()) {
                            // A failed greeting is only recorded, and the rent request still goes
                            // ahead.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al crear el mensaje de chat por defecto al realizar una solicitud."));
                        }
                    }

                    // Realizar la solicitud de alquiler después de verificar el chat.
                    Response<Void> responseRequestRent = ApiClientPHP.getClient(true)
                            .create(APIInterfacePHP.class)
                            .requestRent(new RequestBodyRent(String.valueOf(chat.getProductId()), null, null, null)).execute();

                    // Verificar si la solicitud fue exitosa.
                    if (responseRequestRent.isSuccessful()) {
                        Log.d("TALRINIA-LOG", "Se ha creado correctamente la solicitud para probar la prenda.");
                        registerFirebaseEventClick(ChatActivity.class.getSimpleName(), "boton solicitar alquiler en chat", chat, "rent_request");
                        // The UI update is skipped if the activity is finishing by the time the
                        // post runs. Otherwise the overlay is hidden and the chat reloaded, so the
                        // panel follows the new rent status.
                        handler.post(() -> {
                            if (!ChatActivity.this.isFinishing()) {
                                withoutConexionView.setVisibility(View.GONE);
                                mostrarMensajeToastAUsuario("Alquiler solicitado");
                                wsGetChat();
                            }
                        });
                    } else if (responseRequestRent.code() == 401) {  // Si 401, volver a iniciar sesión.
                        handler.post(() -> cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false));
                        return;
                    } else {
                        // Non-401 failures of the request are thrown so the catch shows one
                        // generic message; the error body is read into the exception text that
                        // goes to Crashlytics.
                        throw new Exception("Se ha producido un error al crear la solicitud para probar la prenda. Response: " + responseRequestRent + " Error body: " + (responseRequestRent.errorBody() != null ? responseRequestRent.errorBody().string() : ""));
                    }

                } else if (responseGetMessages.code() == 401) { // Si 401, volver a iniciar sesión.
                    handler.post(() -> cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false));
                    return;
                } else { // Si otro código de error.
                    throw new RuntimeException("Error desconocido al recuperar los mensajes del chat." + responseGetMessages);
                }

            } catch (Exception e) { // En caso de error.
                // Every exception, including an IOException from execute(), ends here and is
                // reported on the main thread, which also hides the loading view.
                handler.post(() -> {
                    withoutConexionView.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mostrarMensaje("TALRINIA", "Se ha producido un error al realizar la solicitud de alquiler. Por favor, revise la conexión y vuelva a intentarlo.");
                });
            }
        });
        // Called right after execute: no further tasks are accepted, but the queued request still
        // runs to completion.
        executor.shutdown();
    }


}
