/*
 * Groups the man-down settings and the alarm profiles read from XML; a section absent from the
 * input leaves its field null.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MobileSettings {

    @Element(name = "manDown", required = false)
    public MandownSettings manDown;
    @Element(name = "alarmProfiles", required = false)
    public AlarmsProfiles alarmProfiles;

}
