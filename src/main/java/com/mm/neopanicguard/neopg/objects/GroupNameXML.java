/*
 * XML model of a group with a required id and an optional name and status that default to empty
 * strings.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GroupNameXML {

    @Element(required = true)
    public String id;

    @Element(required = false)
    public String name = "";

    @Element(required = false)
    public String status = "";

}
