/*
 * JSON reply whose "data" array lists emergency contacts as OneContactResponse entries.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class EmergencyContactsResponseJson extends DefaultJsonResponse {


    @SerializedName("data")
    public OneContactResponse contacts[];
}
