// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

import androidx.annotation.NonNull;

/**
 * Confirms a PaymentIntent, named by its client secret, with the payment method the server
 * attached to it.
 */
public class ConfirmPaymentIntentParams {

    @NonNull
    private final String clientSecret;

    private ConfirmPaymentIntentParams(@NonNull String clientSecret) {
        this.clientSecret = clientSecret;
    }

    @NonNull
    public static ConfirmPaymentIntentParams create(@NonNull String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret);
    }

    @NonNull
    public String getClientSecret() {
        return clientSecret;
    }
}
