/*
 * XML "data" element for a contact, with string fields defaulting to empty text and an optional
 * array of group items.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class EmergencyContactsSendingData {

    @Element(required = false)
    public String id = "", customer_id = "", image = "", name = "", email = "", mobile = "", status = "", group = "";

    @ElementArray(required = false)
    public GroupsInContactsXML groups[];

    /**
     * Replaces groups with a new array of the given length whose slots start null, so the caller
     * fills each one.
     */
    public void reInitGroups(int quatityToSend) {
        groups = new GroupsInContactsXML[quatityToSend];
    }
}
