// Stand-in for Google Maps' MapsInitializer (no Play services app to render maps here): there is
// nothing to load, so initializing always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns 0 (ConnectionResult.SUCCESS).
     */
    public static int initialize(Context context) {
        return 0;
    }
}
