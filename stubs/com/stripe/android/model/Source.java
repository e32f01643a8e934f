// Stand-in for the Stripe Android SDK (Stripe's servers cannot be reached here; billing is not
// rebuilt): it answers unpaid; only test code sets its private flag to paid.
package com.stripe.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A created Source: its id ("src_...") and its type ("card").
 */
public class Source {

    @Nullable
    private final String id;
    @NonNull
    private final String type;

    public Source(@Nullable String id, @NonNull String type) {
        this.id = id;
        this.type = type;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @NonNull
    public String getType() {
        return type;
    }
}
