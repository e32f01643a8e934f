/*
 * Turns incoming broadcasts into user notifications by matching the intent action against a fixed
 * set of action strings and passing the attached payload to a Utilities show method. The chat
 * action carries a NotificationChatMessage under the extra key notificationChatMessage, and every
 * rent action carries a NotificationRequestRent under notificationRequestRent. Each branch logs
 * the payload's toString before showing it. An intent with no action, no extras or a missing
 * payload passes every branch and only writes the entry log line.
 */
package talrinia.talrinia.com.talrinia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

import talrinia.talrinia.com.talrinia.modelo.server.NotificationChatMessage;
import talrinia.talrinia.com.talrinia.modelo.server.NotificationRequestRent;
import talrinia.talrinia.com.talrinia.util.Utilities;

/**
 * Holds no state, so each call works only from the delivered intent.
 */
public class BroadcastReceiverNotificationPriority extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TALRINIA-LOG","onReceive- BroadcastReceiverNotificationPriority");

        // The four-part guard short-circuits left to right, so getExtras and getSerializable are
        // reached only once the action matches, and an intent with a null action or null extras is
        // skipped.
        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.CHAT_MESSAGE_RECEIVED")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationChatMessage")!= null ) {

            // The cast relies on the sender having stored a NotificationChatMessage under this
            // key; any other Serializable type here would throw ClassCastException.
            NotificationChatMessage message = (NotificationChatMessage) intent.getExtras().getSerializable("notificationChatMessage");

            // The guard already proved the extra non-null, so requireNonNull passes here. Logging
            // comes first, so the payload appears in the log even if showing the notification
            // fails.
            Log.d("TALRINIA-LOG", Objects.requireNonNull(message).toString());
            Utilities.showNotificationNewChatMessage(Objects.requireNonNull(message));

        }

        // Each branch is a separate if rather than else-if, but the action strings all differ and
        // equals is exact, so at most one branch runs per intent.
        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_RECEIVED")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
            Utilities.showNotificationRequestRentReceived(Objects.requireNonNull(request));

        }


        // Cancel, reject and accept use the same extra key as a received request, so only the
        // action string decides which Utilities method is called.
        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_CANCELED")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
            Utilities.showNotificationRequestRentCanceled(Objects.requireNonNull(request));

        }

        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_REJECTED")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
            Utilities.showNotificationRequestRentRejected(Objects.requireNonNull(request));

        }

        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_ACCEPTED")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
            Utilities.showNotificationRequestRentAccepted(Objects.requireNonNull(request));
            

        }

        // Exact equals keeps this owner branch from matching
        // REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE, which only the next branch handles.
        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
           Utilities.showNotificationRentPaymentSucessfullOwner(Objects.requireNonNull(request));

        }



        // Carries the same payload as the owner branch above but routes it to the lessee-facing
        // show method.
        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_PAYMENT_SUCESSFULL_LESSEE")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
            Utilities.showNotificationRentPaymentSucessfullLessee(Objects.requireNonNull(request));

        }

        // This is the last action checked, so an intent matching none of the eight strings leaves
        // onReceive with only the entry log written.
        if (intent.getAction()!= null &&
                intent.getAction().equals("talrinia.talrinia.com.talrinia.services.REQUEST_RENT_DELIVERED")  &&
                intent.getExtras()!= null &&
                intent.getExtras().getSerializable("notificationRequestRent")!= null ) {

            NotificationRequestRent request = (NotificationRequestRent) intent.getExtras().getSerializable("notificationRequestRent");

            Log.d("TALRINIA-LOG", Objects.requireNonNull(request).toString());
            Utilities.showNotificationRentDelivered(Objects.requireNonNull(request));

        }



    }
}
