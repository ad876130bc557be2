/*
 * Simple XML model of one alarm profile's shake and vibration settings, read non-strictly so
 * unknown child elements are ignored.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AlarmProfileSettings {
    /**
     * Every element is optional, so an absent one keeps its initializer: shake values default to 1
     * and 55, and both vibration flags stay null.
     */
    @Element(name = "alarmSecondShake", required = false)
    public int alarmSecondShake = 1;

    @Element(name = "shakeStrength", required = false)
    public int shakeStrength = 55;

    @Element(name="vibrationInTracking", required = false)
    public Integer heartbeatEnabled = null;

    @Element(name="vibrationInAlert", required = false)
    public Integer pulseEnabled  = null;
}
