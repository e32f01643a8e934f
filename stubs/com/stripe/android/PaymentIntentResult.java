// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

/**
 * Outcome of confirming a PaymentIntent, handed back by Stripe.onPaymentResult.
 */
public class PaymentIntentResult extends StripeIntentResult {

    PaymentIntentResult(int outcome) {
        super(outcome);
    }
}
