// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

import androidx.annotation.NonNull;

/**
 * Receives the ephemeral key, as the raw JSON the backend returned, from an EphemeralKeyProvider,
 * or the reason it could not be had.
 */
public interface EphemeralKeyUpdateListener {

    void onKeyUpdate(@NonNull String stripeResponseJson);

    void onKeyUpdateFailure(int responseCode, @NonNull String message);
}
