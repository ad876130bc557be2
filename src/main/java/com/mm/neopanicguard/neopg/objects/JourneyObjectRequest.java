/*
 * Journey request pairing a start point and a finish point, each with a location, label and
 * address, plus a note; multiValueMap flattens them into form fields.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class JourneyObjectRequest {
    @Element
    public StartJourneyXml start = new StartJourneyXml();


    @Element
    public FinishJourneyXml finish = new FinishJourneyXml();

    @SerializedName("note")
    public String note;

    /**
     * Fields are renamed for the form: start_* and end_* for the two points, and notes for note.
     * Coordinates pass through as their stored strings. The location objects start non-null, but
     * their attributes stay null until set.
     */
    public MultiValueMap multiValueMap() {

        return new LinkedMultiValueMap() {{
            add("start_label", start.label);
            add("start_latitude", start.locationElement.latitude);
            add("start_longitude", start.locationElement.longitude);
            add("start_address", start.address);

            add("end_label", finish.label);
            add("end_latitude", finish.locationElement.latitude);
            add("end_longitude", finish.locationElement.longitude);
            add("end_address", finish.address);
            add("notes", note);
        }};
    }

}
