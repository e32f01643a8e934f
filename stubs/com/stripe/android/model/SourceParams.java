// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

import androidx.annotation.NonNull;

/**
 * Parameters for creating a card Source.
 */
public class SourceParams {

    @NonNull
    private final CardParams cardParams;

    private SourceParams(@NonNull CardParams cardParams) {
        this.cardParams = cardParams;
    }

    @NonNull
    public static SourceParams createCardParams(@NonNull CardParams cardParams) {
        return new SourceParams(cardParams);
    }

    // Read by the stand-in's Stripe when it creates the Source.
    @NonNull
    public CardParams getCardParams() {
        return cardParams;
    }
}
