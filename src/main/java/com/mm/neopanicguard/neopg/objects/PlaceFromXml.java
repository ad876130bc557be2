/*
 * A saved place read from JSON, keeping id and coordinates as strings and converting them to
 * numbers only when they are read.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class PlaceFromXml {
    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("name")
    public String name;

    @SerializedName("latitude")
    public String lat;

    @SerializedName("longitude")
    public String lng;

    @SerializedName("address")
    public String address;

    @SerializedName("radius")
    public Long radius;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Throws NumberFormatException when id is null or not a whole number.
     */
    public int getId() {
        return Integer.parseInt(id);
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Parses both strings on each call, so lat "51.5" and lng "-0.12" give LatLng(51.5, -0.12); a
     * null or non-numeric coordinate throws.
     */
    public LatLng getLatLng(){
        return new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
    }
}
