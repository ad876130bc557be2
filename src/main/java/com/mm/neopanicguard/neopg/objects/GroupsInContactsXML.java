/*
 * XML "item" entry for a contact's group, with name and status as optional attributes; it is the
 * element type of the groups array in EmergencyContactsSendingData.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
@Default
public class GroupsInContactsXML {

    @Attribute(required = false)
    public String name;

    @Attribute(required = false)
    public String status;

}
