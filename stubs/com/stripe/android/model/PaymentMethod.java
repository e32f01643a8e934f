// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

import androidx.annotation.Nullable;

/**
 * A payment method attached to a customer. Only cards exist in the stand-in.
 */
public class PaymentMethod {

    @Nullable
    public final String id;
    @Nullable
    public final Card card;

    public PaymentMethod(@Nullable String id, @Nullable Card card) {
        this.id = id;
        this.card = card;
    }

    public enum Type {
        Card
    }

    /**
     * The card's brand, last four digits and expiry (four-digit year).
     */
    public static class Card {

        public final CardBrand brand;
        @Nullable
        public final String last4;
        @Nullable
        public final Integer expiryMonth;
        @Nullable
        public final Integer expiryYear;

        public Card(CardBrand brand, @Nullable String last4, @Nullable Integer expiryMonth,
                    @Nullable Integer expiryYear) {
            this.brand = brand;
            this.last4 = last4;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }
    }
}
