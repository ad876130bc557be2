package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Place payload of the journey and danger-zone XML envelopes. Coordinates travel as strings.
 */
@Root(strict = false)
public class JourneySendingDataXml {

    @Element(required = false)
    public String id;

    @Element(required = false)
    public String customer_id;

    @Element(required = false)
    public String name;

    @Element(required = false)
    public String address;

    @Element(required = false)
    public String lat;

    @Element(required = false)
    public String lng;

}
