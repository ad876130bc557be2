// Stand-in for Google Play services' maps MarkerOptions: the image and position of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    BitmapDescriptor icon;
    LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
