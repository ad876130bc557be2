package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a journey (start, destination or the current location). id is the saved place's
 * id, or -1 for a point that is not a saved place. latLng is never null: (0, 0) means not set.
 */
public class Place {

    public int id = -1;

    public String name;

    public String address;

    public LatLng latLng = new LatLng(0, 0);

    public void setPlace(int id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        setLatLng(latLng);
    }

    /**
     * A null position clears the point back to (0, 0).
     */
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng != null ? latLng : new LatLng(0, 0);
    }

    /**
     * True once a position has been set, that is when it is not (0, 0).
     */
    public boolean valid() {
        return latLng.latitude != 0 || latLng.longitude != 0;
    }
}
