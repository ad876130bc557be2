// Stand-in for Google Play services' maps CameraUpdate: a camera move for GoogleMap to apply (a target with
// an optional zoom, or bounds to fit with padding).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;           // NaN keeps the current zoom
    final LatLngBounds bounds;  // when set, target and zoom are worked out to fit it
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
