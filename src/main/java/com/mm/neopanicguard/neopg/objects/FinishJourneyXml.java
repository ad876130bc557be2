/*
 * XML "finish" element for a journey's end point: a required location child plus optional label
 * and address attributes. The location starts non-null so callers can set its coordinates
 * directly.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "finish")
public class FinishJourneyXml {
    @Element(name = "location")
    public LocationElement locationElement = new LocationElement();

    @Attribute(required = false)
    public String label;

    @Attribute(required = false)
    public String address;

}
