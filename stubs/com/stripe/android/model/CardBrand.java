// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

/**
 * Card brand of a card payment method, worked out from the number's leading digits.
 */
public enum CardBrand {
    Visa,
    MasterCard,
    Amex,
    Unknown
}
