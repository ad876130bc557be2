/*
 * An XML element named start with a required location child plus optional label, address and local
 * time attributes.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Default
@Root(name="start")
public class StartJourneyXml {
    /**
     * Built up front so the required location element exists even if the caller sets nothing.
     */
    @Element(name = "location")
    public LocationElement locationElement = new LocationElement();
    @Attribute(required = false)
    public String label;
    @Attribute(required = false)
    public String address;
    @Attribute(required = false)
    public String localDateTime;
}
