// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

/**
 * Implemented by the app to fetch an ephemeral key for the customer from its own backend.
 */
public interface EphemeralKeyProvider {

    void createEphemeralKey(@NonNull @Size(min = 4) String apiVersion,
                            @NonNull EphemeralKeyUpdateListener keyUpdateListener);
}
