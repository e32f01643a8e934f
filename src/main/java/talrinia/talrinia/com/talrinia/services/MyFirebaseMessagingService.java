/*
 * Receives Firebase Cloud Messaging tokens and data messages and turns each data message into an
 * in-app broadcast or a system notification. A new token is passed to NotificationTokenService as
 * an intent extra. For a data message, onMessageReceived reads the "type" entry and registers the
 * shared receiver field for the matching action at priority 1. It then builds a
 * NotificationChatMessage or NotificationRequestRent from the data entries and calls either a
 * sendBroadcast method of this class or a Utilities notification method. Every sendBroadcast
 * method sends an ordered broadcast limited to this app's package, and onDestroy unregisters the
 * shared receiver.
 */
package talrinia.talrinia.com.talrinia.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import talrinia.talrinia.com.talrinia.modelo.server.NotificationChatMessage;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationRequestRent;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

/**
 * The service is created by the Firebase messaging library when a token or message arrives, so its
 * field lives only as long as one service instance.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One receiver instance serves every message type: each branch of onMessageReceived registers
     * this same object for its own action, and onDestroy unregisters it once.
     */
    public final BroadcastReceiverNotificationPriority broadcastReceiverNotificationPriority = new BroadcastReceiverNotificationPriority();

    /**
     * Android creates services by reflection, which needs this public no-argument constructor.
     */
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // The superclass call comes first; the rest only hands the token on and does not block on
        // saving it.
        super.onNewToken(s);
        Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> OnNewToken");
        // The new token goes with the intent: NotificationTokenService saves it as it is.
        Intent intentToken = new Intent(MyApplication.getAppContext(), NotificationTokenService.class);
        intentToken.putExtra("notificationToken", s);
        try {
            startService(intentToken);
        } catch (IllegalStateException e) {
            // From Android 8 an app in the background may not start a service. The token is then
            // saved on the next start of the app, where HomeActivity starts NotificationTokenService.
            Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> OnNewToken: " + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        // Nothing is set up here; receiver registration waits until a message arrives in
        // onMessageReceived.
        super.onCreate();

        Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> OnCreate");
    }


    /**
     * The lint suppression covers the two-argument registerReceiver calls used on API 33 and
     * below. Data messages without a "type" entry, and types with no matching case, pass through
     * without any effect beyond the first log line.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> onMessageReceived: " + remoteMessage.getData());
        // A missing "type" key skips the whole switch, so no receiver is registered and nothing is
        // shown.
        if (remoteMessage.getData().containsKey("type")){
            Log.d("TALRINIA-LOG", "MyFirebaseMessagingService-> Type :" + remoteMessage.getData().get("type"));

            // If the key exists but maps to null, requireNonNull throws NullPointerException here,
            // before any receiver is registered.
            switch (Objects.requireNonNull(remoteMessage.getData().get("type"))){
                case "type_new_message":
                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> nuevo mensaje de chat");

                    // The filter's action must match the one set in
                    // sendBroadcastMessageChatReceived, or the shared receiver never sees the
                    // broadcast sent below.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED");

                    // Ordered broadcasts reach receivers in descending priority, so priority 1
                    // puts the shared receiver ahead of receivers registered with the default
                    // priority 0.
                    intentFilter.setPriority(1);
                    // The test is strictly greater than TIRAMISU: on API 33, 33 > 33 is false and
                    // the two-argument call is used; on API 34 and later the receiver is
                    // registered as not exported.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter);
                    }

                    // chatId and userId go through Long.valueOf: "17" gives 17, a missing entry
                    // throws NullPointerException and "abc" throws NumberFormatException. Either
                    // exception leaves onMessageReceived after the receiver was already
                    // registered. Boolean.valueOf yields true only for "true" in any letter case,
                    // so a missing or other value gives false. The chat payload uses the key
                    // "productImage".
                    NotificationChatMessage notificationChatMessage = new NotificationChatMessage(
                            remoteMessage.getData().get("productName"),
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("chatId"))),
                            Boolean.valueOf(remoteMessage.getData().get("itHasBeenRead")),
                            remoteMessage.getData().get("messageTime"),
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("userId"))),
                            remoteMessage.getData().get("username"),
                            remoteMessage.getData().get("lang"),
                            remoteMessage.getData().get("type"),
                            remoteMessage.getData().get("message"),
                            remoteMessage.getData().get("productImage")
                    );

                    // The app in the foreground gets an in-app broadcast; otherwise a system
                    // notification is shown instead, so exactly one of the two happens per chat
                    // message.
                    if (((MyApplication)getApplicationContext()).isAppInForeground()){
                        sendBroadcastMessageChatReceived(notificationChatMessage);
                    }else{
                        Utilities.showNotificationNewChatMessage(notificationChatMessage);
                    }
                    break;
                // The five rent cases from here through type_rent_accepted share one pattern:
                // register the receiver for their action, parse the rent data, then broadcast when
                // in the foreground or notify when not.
                case "type_rent_requested":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> nueva peticion de alquiler");

                    // This action must equal the one in sendBroadcastMessageRentRequestReceived.
                    IntentFilter intentFilter2 = new IntentFilter();
                    intentFilter2.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED");

                    intentFilter2.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter2, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter2);
                    }

                    // Every rent payload is read with the same six keys; rentId must be a numeric
                    // string, while the other entries may be missing and stay null. Rent payloads
                    // use "imageProduct" where the chat payload uses "productImage".
                    NotificationRequestRent notificationRequestRent = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    // For example, {"type":"type_rent_requested","rentId":"42",...} parses rentId
                    // to 42L and, with the app in the background, calls
                    // showNotificationRequestRentReceived; in the foreground the same object goes
                    // out under REQUEST_RENT_RECEIVED.
                    if (((MyApplication)getApplicationContext()).isAppInForeground()){
                        sendBroadcastMessageRentRequestReceived(notificationRequestRent);
                    }else{
                        Utilities.showNotificationRequestRentReceived(notificationRequestRent);
                    }
                    break;
                // Same flow as type_rent_requested, with the REQUEST_RENT_CANCELED action and the
                // canceled notification.
                case "type_rent_canceled":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> cancelacion de alquiler");

                    IntentFilter intentFilter3 = new IntentFilter();
                    intentFilter3.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED");

                    intentFilter3.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter3, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter3);
                    }

                    NotificationRequestRent notificationRequestRent2 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    if (((MyApplication)getApplicationContext()).isAppInForeground()){
                        sendBroadcastMessageRentRequestCanceled(notificationRequestRent2);
                    }else{
                        Utilities.showNotificationRequestRentCanceled(notificationRequestRent2);
                    }
                    break;
                // Same flow, with the REQUEST_RENT_REJECTED action and the rejected notification.
                case "type_rent_rejected":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Rechazada solicitud de alquiler");

                    IntentFilter intentFilter4 = new IntentFilter();
                    intentFilter4.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED");

                    intentFilter4.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter4, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter4);
                    }

                    NotificationRequestRent notificationRequestRent3 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    if (((MyApplication)getApplicationContext()).isAppInForeground()){
                        sendBroadcastMessageRentRequestRejected(notificationRequestRent3);
                    }else{
                        Utilities.showNotificationRequestRentRejected(notificationRequestRent3);
                    }
                    break;
                // Same flow, with the REQUEST_RENT_ACCEPTED action and the accepted notification.
                case "type_rent_accepted":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Aceptada solicitud de alquiler");

                    IntentFilter intentFilter5 = new IntentFilter();
                    intentFilter5.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED");

                    intentFilter5.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter5, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter5);
                    }

                    NotificationRequestRent notificationRequestRent4 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    if (((MyApplication)getApplicationContext()).isAppInForeground()){
                        sendBroadcastMessageRentRequestAccepted(notificationRequestRent4);
                    }else{
                        Utilities.showNotificationRequestRentAccepted(notificationRequestRent4);
                    }
                    break;
                // From this case through type_rent_finalized there is no foreground check. The
                // code always sends the broadcast and posts no system notification itself.
                case "type_payment_successfull":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService ->  Pago recibido");

                    IntentFilter intentFilter6 = new IntentFilter();
                    // The action string must match the one in
                    // sendBroadcastMessageRentPaymentSucessfull character for character, spelling
                    // included.
                    intentFilter6.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL");

                    intentFilter6.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter6, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter6);
                    }

                    NotificationRequestRent notificationRequestRent5 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    // Sent whether or not the app is in the foreground, so only receivers active
                    // at this moment get the payment data.
                    sendBroadcastMessageRentPaymentSucessfull(notificationRequestRent5);
                    break;
                // The receiver is registered for a separate _LESSEE action, so these broadcasts
                // reach the receiver independently of the type_payment_successfull ones.
                case "type_payment_successfull_lessee":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Pago realizado (Notificación al que ha realizado el pago)");

                    IntentFilter intentFilter7 = new IntentFilter();
                    intentFilter7.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE");

                    intentFilter7.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter7, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter7);
                    }

                    NotificationRequestRent notificationRequestRent6 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    // Broadcast only, with no foreground check, matching the other payment case.
                    sendBroadcastMessageRentPaymentSucessfullLessee(notificationRequestRent6);
                    break;
                // Broadcast-only flow for the REQUEST_RENT_DELIVERED action.
                case "type_rent_delivered":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Producto entregado al usuario");

                    IntentFilter intentFilter9 = new IntentFilter();
                    intentFilter9.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED");

                    intentFilter9.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter9, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter9);
                    }

                    NotificationRequestRent notificationRequestRent9 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    sendBroadcastMessageRentRequestDelivered(notificationRequestRent9);
                    break;
                // Broadcast-only flow for the REQUEST_RENT_RETURNED action.
                case "type_rent_returned":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Producto devuelto al usuario");

                    IntentFilter intentFilter10 = new IntentFilter();
                    intentFilter10.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED");

                    intentFilter10.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter10, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter10);
                    }

                    NotificationRequestRent notificationRequestRent10 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    sendBroadcastMessageRentRequestReturned(notificationRequestRent10);
                    break;
                // Broadcast-only flow for the REQUEST_RENT_FINALIZED action; the log text below is
                // the same as the returned case, so logs alone do not tell these two apart.
                case "type_rent_finalized":

                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Producto devuelto al usuario");

                    IntentFilter intentFilter11 = new IntentFilter();
                    intentFilter11.addAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_FINALIZED");

                    intentFilter11.setPriority(1);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU){
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter11, Context.RECEIVER_NOT_EXPORTED);
                    }else{
                        registerReceiver(broadcastReceiverNotificationPriority, intentFilter11);
                    }

                    NotificationRequestRent notificationRequestRent11 = new NotificationRequestRent(
                            Long.valueOf(Objects.requireNonNull(remoteMessage.getData().get("rentId"))),
                            remoteMessage.getData().get("rentStatus"),
                            remoteMessage.getData().get("productName"),
                            remoteMessage.getData().get("lesserUsername"),
                            remoteMessage.getData().get("imageProduct"),
                            remoteMessage.getData().get("ownerUsername")
                    );

                    sendBroadcastMessageRentRequestFinalized(notificationRequestRent11);
                    break;
                // This type is only logged: no receiver is registered, no payload is parsed and
                // nothing is shown or broadcast.
                case "type_rent_have_to_be_returned":
                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> rent have to be returned.");
                    break;
                // No data entries are read and no receiver is registered; a system notification is
                // shown whether or not the app is in the foreground.
                case "type_chat_without_answer":
                    Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> Tienes chats sin leer");
                    Utilities.showNotificationChatsWithoutAnswer();
                    break;
            }
        }

    }

    /**
     * The receiver is unregistered after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, for example when this instance only handled a token or a
            // type_chat_without_answer message; the catch keeps teardown from failing in that
            // case.
            unregisterReceiver(broadcastReceiverNotificationPriority);
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("TALRINIA-LOG", "MyFirebaseMessagingService -> OnDestroy");
    }

    /**
     * The receiver registered in onMessageReceived takes this broadcast first at priority 1, and
     * receivers that read it must use the extra key "notificationChatMessage".
     */
    public void sendBroadcastMessageChatReceived(NotificationChatMessage notificationChatMessage){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED");
        intent.putExtra("notificationChatMessage", notificationChatMessage);
        // Setting the package restricts delivery to this app's own receivers, so the chat data is
        // not delivered to other apps' receivers.
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        // Passing null as the permission means receivers need no permission; ordered delivery lets
        // each receiver run in turn by priority instead of all at once.
        sendOrderedBroadcast(intent, null);
    }

    /**
     * All eight rent broadcast methods below follow this shape and put the model under the same
     * key "notificationRequestRent", so one receiver can read any of them and tell them apart only
     * by action.
     */
    public void sendBroadcastMessageRentRequestReceived(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called only from the type_rent_canceled case, when the app is in the foreground.
     */
    public void sendBroadcastMessageRentRequestCanceled(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called only from the type_rent_rejected case, when the app is in the foreground.
     */
    public void sendBroadcastMessageRentRequestRejected(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called only from the type_rent_accepted case, when the app is in the foreground.
     */
    public void sendBroadcastMessageRentRequestAccepted(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called from the type_payment_successfull case regardless of foreground state.
     */
    public void sendBroadcastMessageRentPaymentSucessfull(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * The _LESSEE suffix keeps this action apart from the one above, so receivers can tell which
     * of the two payment messages arrived.
     */
    public void sendBroadcastMessageRentPaymentSucessfullLessee(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called from type_rent_delivered regardless of foreground state.
     */
    public void sendBroadcastMessageRentRequestDelivered(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called from type_rent_returned regardless of foreground state.
     */
    public void sendBroadcastMessageRentRequestReturned(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RETURNED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Called from type_rent_finalized regardless of foreground state; its action must match the
     * one registered in that case.
     */
    public void sendBroadcastMessageRentRequestFinalized(NotificationRequestRent notificationRequestRent){
        Intent intent = new Intent();
        intent.setAction("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_FINALIZED");
        intent.putExtra("notificationRequestRent", notificationRequestRent);
        intent.setPackage(MyApplication.getAppContext().getPackageName());
        sendOrderedBroadcast(intent, null);
    }

}
