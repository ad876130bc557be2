// Stand-in for Google Play services' maps Marker: a marker kept by the stand-in GoogleMap (not drawn).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
