// Stand-in for Play services' LocationServices (no Play services app here to fuse locations): hands
// out a FusedLocationProviderClient that reads android.location.LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
