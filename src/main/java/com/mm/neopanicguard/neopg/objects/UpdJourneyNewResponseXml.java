/*
 * Extends the shared JSON response with journey data read from the "place" key.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class UpdJourneyNewResponseXml extends DefaultJsonResponse {

    @SerializedName("place")
    public JourneySendingDataXml data= new JourneySendingDataXml();


}
