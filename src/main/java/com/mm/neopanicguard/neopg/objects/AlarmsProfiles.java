/*
 * Groups three optional alarm profiles, deterrent, personal and stealth, each parsed as
 * AlarmProfileSettings; a missing profile element leaves its field null.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AlarmsProfiles {
    @Element(name = "deterrent", required = false)
    public AlarmProfileSettings deterrent;
    @Element(name = "personal", required = false)
    public AlarmProfileSettings personal;
    @Element(name = "stealth", required = false)
    public AlarmProfileSettings stealth;
}
