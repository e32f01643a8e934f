// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

import androidx.annotation.Nullable;

/**
 * The error Stripe reports: a code such as "card_declined" and a message.
 */
public class StripeError {

    @Nullable
    private final String code;
    @Nullable
    private final String message;

    public StripeError(@Nullable String code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
