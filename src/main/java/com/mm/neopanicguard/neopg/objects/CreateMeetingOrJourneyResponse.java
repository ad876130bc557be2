/*
 * Shared JSON reply for a create call, adding the new record's id; id is a boxed Long, so it stays
 * null when absent.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class CreateMeetingOrJourneyResponse extends DefaultJsonResponse {
    @SerializedName("id")
    public Long id;
}
