// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

import androidx.annotation.Nullable;

/**
 * The Stripe customer as last retrieved: its id and the id of its default source, if any.
 */
public class Customer {

    @Nullable
    private final String id;
    @Nullable
    private final String defaultSource;

    public Customer(@Nullable String id, @Nullable String defaultSource) {
        this.id = id;
        this.defaultSource = defaultSource;
    }

    @Nullable
    public String getDefaultSource() {
        return defaultSource;
    }
}
