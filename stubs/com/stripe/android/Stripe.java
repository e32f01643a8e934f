// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.stripe.android.exception.InvalidRequestException;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import java.util.Calendar;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Creates card Sources. Unpaid (the default), every card is declined. Paid, a well-formed card
 * becomes a Source that CustomerSession can attach to the customer.
 * Confirms PaymentIntents by client secret: unpaid, the payment fails; paid, it succeeds and
 * isPaymentConfirmed reports it (what the app's server learns from Stripe).
 */
public class Stripe {

    static final String UNPAID_MESSAGE = "Stand-in for the Stripe SDK: Stripe cannot be reached here "
            + "and billing answers unpaid, so the card was not accepted.";

    /** Unpaid; nothing in the app or the stand-ins sets it (only test code, by reflection). */
    private static volatile boolean paid;

    /** Cards of the Sources created while paid, by Source id; CustomerSession attaches them. */
    static final Map<String, PaymentMethod> CREATED_CARDS = new HashMap<>();

    /** Request code of the result confirmPayment delivers to the activity, as in the real SDK. */
    public static final int PAYMENT_REQUEST_CODE = 50000;

    /** Client secrets of the PaymentIntents confirmed while paid. */
    private static final Set<String> CONFIRMED_INTENTS = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(@NonNull Context context, @NonNull String publishableKey) {
    }

    static boolean isPaid() {
        return paid;
    }

    public void createSource(@NonNull SourceParams sourceParams,
                             @NonNull ApiResultCallback<Source> callback) {
        if (!paid) {
            mainHandler.post(() -> callback.onError(new InvalidRequestException(
                    new StripeError("card_declined", UNPAID_MESSAGE))));
            return;
        }
        CardParams cardParams = sourceParams.getCardParams();
        String errorCode = invalidCardCode(cardParams);
        if (errorCode != null) {
            mainHandler.post(() -> callback.onError(new InvalidRequestException(
                    new StripeError(errorCode, "The card was refused: " + errorCode))));
            return;
        }
        String number = cardParams.getNumber();
        String id = "src_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        PaymentMethod.Card card = new PaymentMethod.Card(brandOf(number),
                number.substring(number.length() - 4), cardParams.getExpMonth(),
                fullYear(cardParams.getExpYear()));
        synchronized (CREATED_CARDS) {
            CREATED_CARDS.put(id, new PaymentMethod(id, card));
        }
        Source source = new Source(id, "card");
        mainHandler.post(() -> callback.onSuccess(source));
    }

    /** The Stripe error code for a malformed card, or null if it is well formed. */
    private static String invalidCardCode(CardParams cardParams) {
        String number = cardParams.getNumber();
        if (number.length() < 12 || number.length() > 19 || !passesLuhn(number)) {
            return "incorrect_number";
        }
        int month = cardParams.getExpMonth();
        if (month < 1 || month > 12) {
            return "invalid_expiry_month";
        }
        Calendar now = Calendar.getInstance();
        int year = fullYear(cardParams.getExpYear());
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        if (year < currentYear || year > currentYear + 50) {
            return "invalid_expiry_year";
        }
        if (year == currentYear && month < currentMonth) {
            return "invalid_expiry_month";
        }
        if (!cardParams.getCvc().matches("[0-9]{3,4}")) {
            return "invalid_cvc";
        }
        return null;
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** Two-digit years, as the app passes them (22), mean 2000 onwards. */
    private static int fullYear(int year) {
        return year < 100 ? 2000 + year : year;
    }

    private static CardBrand brandOf(String number) {
        if (number.startsWith("4")) {
            return CardBrand.Visa;
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return CardBrand.Amex;
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardBrand.MasterCard;
        }
        return CardBrand.Unknown;
    }

    /**
     * Confirms the PaymentIntent. Unpaid, the payment fails. The result reaches the activity's
     * onActivityResult with PAYMENT_REQUEST_CODE, as the real SDK's authentication screen sends it;
     * read it with onPaymentResult.
     */
    public void confirmPayment(@NonNull Activity activity,
                               @NonNull ConfirmPaymentIntentParams confirmPaymentIntentParams) {
        String clientSecret = confirmPaymentIntentParams.getClientSecret();
        boolean succeeded = paid && clientSecret.contains("_secret_");
        if (succeeded) {
            synchronized (CONFIRMED_INTENTS) {
                CONFIRMED_INTENTS.add(clientSecret);
            }
        }
        Intent data = new Intent().putExtra("client_secret", clientSecret)
                .putExtra("outcome", succeeded ? StripeIntentResult.Outcome.SUCCEEDED : StripeIntentResult.Outcome.FAILED);
        mainHandler.post(() -> {
            try {
                Method onActivityResult = null;
                for (Class<?> c = activity.getClass(); onActivityResult == null && c != null; c = c.getSuperclass()) {
                    try {
                        onActivityResult = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    } catch (NoSuchMethodException e) {
                        // look in the superclass
                    }
                }
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Reads a result of confirmPayment. Returns false (and calls nothing) for other results.
     */
    public boolean onPaymentResult(int requestCode, @Nullable Intent data,
                                   @NonNull ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra("outcome")) {
            return false;
        }
        int outcome = data.getIntExtra("outcome", StripeIntentResult.Outcome.UNKNOWN);
        mainHandler.post(() -> callback.onSuccess(new PaymentIntentResult(outcome)));
        return true;
    }

    /**
     * Whether the PaymentIntent with this client secret was confirmed (paid); what the app's
     * server would learn from Stripe.
     */
    public static boolean isPaymentConfirmed(@Nullable String clientSecret) {
        synchronized (CONFIRMED_INTENTS) {
            return clientSecret != null && CONFIRMED_INTENTS.contains(clientSecret);
        }
    }
}
