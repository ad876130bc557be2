/*
 * JSON reply whose "data" array lists emergency groups as OneGroupResponse entries.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class EmergencyGroupsResponseJson extends DefaultJsonResponse {

    @SerializedName("data")
    public OneGroupResponse groups[];
}
