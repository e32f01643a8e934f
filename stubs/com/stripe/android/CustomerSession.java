// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current customer's session. Initialising it asks the app's EphemeralKeyProvider for a key;
 * the customer is the one the key names, and every call waits for that key (if the provider reports
 * a failure instead, the calls fail with its message). The customer's cards
 * are what the stand-in holds for that customer id: none, unless cards were attached while paid.
 */
public class CustomerSession {

    static final String API_VERSION = "2020-08-27";

    private static CustomerSession instance;

    /** What each customer holds, by customer id. Shared by all sessions. */
    private static final Map<String, CustomerRecord> CUSTOMERS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waitingForKey = new ArrayList<>();
    private boolean keyReceived;
    @Nullable
    private String customerId;
    /** Why the provider could not get a key; the waiting calls fail with it. */
    @Nullable
    private String keyFailureMessage;

    private CustomerSession() {
    }

    public static void initCustomerSession(@NonNull Context context,
                                           @NonNull EphemeralKeyProvider ephemeralKeyProvider) {
        CustomerSession session = new CustomerSession();
        instance = session;
        ephemeralKeyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(@NonNull String stripeResponseJson) {
                session.onKeyUpdate(stripeResponseJson);
            }

            @Override
            public void onKeyUpdateFailure(int responseCode, @NonNull String message) {
                session.keyFailureMessage = message;
                session.onKeyUpdate("{}");
            }
        });
    }

    @NonNull
    public static CustomerSession getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Attempted to get instance of CustomerSession without initialization.");
        }
        return instance;
    }

    public void retrieveCurrentCustomer(@NonNull CustomerRetrievalListener listener) {
        whenKeyReady(() -> {
            if (customerId == null) {
                listener.onError(400, noCustomerMessage(), null);
            } else {
                listener.onCustomerRetrieved(currentCustomer());
            }
        });
    }

    public void getPaymentMethods(@NonNull PaymentMethod.Type paymentMethodType,
                                  @NonNull PaymentMethodsRetrievalListener listener) {
        whenKeyReady(() -> {
            if (customerId == null) {
                listener.onError(400, noCustomerMessage(), null);
            } else {
                // Only cards exist, so every held payment method is of the asked type.
                listener.onPaymentMethodsRetrieved(new ArrayList<>(record().paymentMethods.values()));
            }
        });
    }

    /**
     * Attaches a card Source to the customer. Unpaid, the card is refused. The first card
     * attached becomes the default source.
     */
    public void addCustomerSource(@NonNull String sourceId, @NonNull String sourceType,
                                  @NonNull SourceRetrievalListener listener) {
        whenKeyReady(() -> {
            if (customerId == null) {
                listener.onError(400, noCustomerMessage(), null);
                return;
            }
            if (!Stripe.isPaid()) {
                listener.onError(402, Stripe.UNPAID_MESSAGE,
                        new StripeError("card_declined", Stripe.UNPAID_MESSAGE));
                return;
            }
            PaymentMethod card;
            synchronized (Stripe.CREATED_CARDS) {
                card = Stripe.CREATED_CARDS.get(sourceId);
            }
            if (card == null) {
                String message = "No such source: " + sourceId;
                listener.onError(404, message, new StripeError("resource_missing", message));
                return;
            }
            CustomerRecord record = record();
            record.paymentMethods.put(sourceId, card);
            if (record.defaultSource == null) {
                record.defaultSource = sourceId;
            }
            listener.onSourceRetrieved(new Source(sourceId, sourceType));
        });
    }

    /**
     * Makes an attached source the customer's default and hands back the updated customer.
     */
    public void setCustomerDefaultSource(@NonNull String sourceId, @NonNull String sourceType,
                                         @NonNull CustomerRetrievalListener listener) {
        whenKeyReady(() -> {
            if (customerId == null) {
                listener.onError(400, noCustomerMessage(), null);
                return;
            }
            CustomerRecord record = record();
            if (!record.paymentMethods.containsKey(sourceId)) {
                String message = "The customer has no source " + sourceId;
                listener.onError(404, message, new StripeError("resource_missing", message));
                return;
            }
            record.defaultSource = sourceId;
            listener.onCustomerRetrieved(currentCustomer());
        });
    }

    /** Receives the key from the provider and runs the calls that waited for it. */
    private void onKeyUpdate(@NonNull String stripeResponseJson) {
        String id = customerIdOf(stripeResponseJson);
        List<Runnable> waiting;
        synchronized (this) {
            customerId = id;
            keyReceived = true;
            waiting = new ArrayList<>(waitingForKey);
            waitingForKey.clear();
        }
        for (Runnable runnable : waiting) {
            mainHandler.post(runnable);
        }
    }

    private void whenKeyReady(Runnable runnable) {
        synchronized (this) {
            if (!keyReceived) {
                waitingForKey.add(runnable);
                return;
            }
        }
        mainHandler.post(runnable);
    }

    /** The id of the customer among the key's associated objects, or null if it names none. */
    @Nullable
    private static String customerIdOf(String stripeResponseJson) {
        try {
            JSONObject key = new JSONObject(stripeResponseJson);
            JSONArray objects = key.has("associated_objects")
                    ? key.optJSONArray("associated_objects") : key.optJSONArray("associatedObjects");
            if (objects == null) {
                return null;
            }
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.optJSONObject(i);
                if (object != null && "customer".equals(object.optString("type"))
                        && !object.optString("id").isEmpty()) {
                    return object.optString("id");
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private String noCustomerMessage() {
        return keyFailureMessage != null ? keyFailureMessage : "The ephemeral key does not name a customer.";
    }

    private CustomerRecord record() {
        synchronized (CUSTOMERS) {
            CustomerRecord record = CUSTOMERS.get(customerId);
            if (record == null) {
                record = new CustomerRecord();
                CUSTOMERS.put(customerId, record);
            }
            return record;
        }
    }

    private Customer currentCustomer() {
        return new Customer(customerId, record().defaultSource);
    }

    private static class CustomerRecord {
        final Map<String, PaymentMethod> paymentMethods = new LinkedHashMap<>();
        @Nullable
        String defaultSource;
    }

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(@NonNull Customer customer);

        void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError);
    }

    public interface SourceRetrievalListener {
        void onSourceRetrieved(@NonNull Source source);

        void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError);
    }

    public interface PaymentMethodsRetrievalListener {
        void onPaymentMethodsRetrieved(@NonNull List<PaymentMethod> paymentMethods);

        void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError);
    }
}
