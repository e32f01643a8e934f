// Stand-in for Google Maps' CameraPosition (no Play services app to render maps here): where the
// stand-in GoogleMap's camera points and at which zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
