// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

/**
 * Outcome of confirming an intent: one of the Outcome values.
 */
public abstract class StripeIntentResult {

    public interface Outcome {
        int UNKNOWN = 0;
        int SUCCEEDED = 1;
        int FAILED = 2;
        int CANCELED = 3;
        int TIMEDOUT = 4;
    }

    private final int outcome;

    StripeIntentResult(int outcome) {
        this.outcome = outcome;
    }

    public int getOutcome() {
        return outcome;
    }
}
