/*
 * XML "location" element holding longitude and latitude as optional string attributes, kept as
 * text rather than numbers.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;

@Default
@Root(name = "location")
public class LocationElement {
    @Attribute(required = false)
    public String longitude;

    @Attribute(required = false)
    public String latitude;
}
