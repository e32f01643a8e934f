// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android;

import androidx.annotation.NonNull;

/**
 * Result of an asynchronous Stripe call, delivered on the main thread.
 */
public interface ApiResultCallback<ResultType> {

    void onSuccess(@NonNull ResultType result);

    void onError(@NonNull Exception e);
}
