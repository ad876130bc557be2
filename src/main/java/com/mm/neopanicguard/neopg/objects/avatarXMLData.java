/*
 * Reads the optional src element of an avatar XML record.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class avatarXMLData {

    @Element(name = "src",required = false)
    public String src;

}
