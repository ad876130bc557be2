/*
 * Holds man-down and fall-detection settings read from XML; when an element is missing from the
 * input, its field keeps the default set here.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MandownSettings {

    @Element(name = "mandownSensitivity", required = false)
    public int mandownSensitivity = 2;
    @Element(name = "fallingSeconds", required = false)
    public double fallingSeconds = 0.3;
    @Element(name = "fallingSenstivity", required = false)
    public int fallingSenstivity = 20;

}
