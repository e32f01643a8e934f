// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid unless a test sets Stripe.setPaidForTests(true).
package com.stripe.android;

/**
 * Outcome of confirming a PaymentIntent, handed back by Stripe.onPaymentResult.
 */
public class PaymentIntentResult extends StripeIntentResult {

    PaymentIntentResult(int outcome) {
        super(outcome);
    }
}
