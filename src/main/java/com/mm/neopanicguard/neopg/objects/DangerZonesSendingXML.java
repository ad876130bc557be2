/*
 * XML "document" envelope holding an optional action string, empty by default, and a required data
 * element of type JourneySendingDataXml.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "document", strict = false)
public class DangerZonesSendingXML {
    @Element(name = "action", required = false)
    public String action = "";

    @Element
    public JourneySendingDataXml data = new JourneySendingDataXml();

}
