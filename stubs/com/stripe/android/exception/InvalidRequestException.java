// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.exception;

import androidx.annotation.Nullable;

import com.stripe.android.StripeError;

/**
 * A request Stripe refused, carrying the StripeError with its code.
 */
public class InvalidRequestException extends Exception {

    @Nullable
    private final StripeError stripeError;

    public InvalidRequestException(@Nullable StripeError stripeError) {
        super(stripeError != null ? stripeError.getMessage() : null);
        this.stripeError = stripeError;
    }

    @Nullable
    public StripeError getStripeError() {
        return stripeError;
    }
}
