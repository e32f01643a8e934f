// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

import androidx.annotation.NonNull;

/**
 * The card the user typed. The number is kept with its separators (dashes, spaces) removed.
 */
public class CardParams {

    @NonNull
    private final String number;
    private final int expMonth;
    private final int expYear;
    @NonNull
    private final String cvc;

    public CardParams(@NonNull String number, int expMonth, int expYear, @NonNull String cvc) {
        this.number = number.replaceAll("[^0-9]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc.trim();
    }

    // The getters are read by the stand-in's Stripe when it builds the card.
    @NonNull
    public String getNumber() {
        return number;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    @NonNull
    public String getCvc() {
        return cvc;
    }
}
