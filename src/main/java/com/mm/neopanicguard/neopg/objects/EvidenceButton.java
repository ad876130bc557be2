/*
 * XML settings for an evidence button: video duration, enabled flag, title and icon URL; drawable
 * is not parsed and is set later.
 */
package com.mm.neopanicguard.neopg.objects;

import android.graphics.drawable.Drawable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EvidenceButton {

    @Element(name = "videoDuration", required = false)
    public int videoDuration;

    /**
     * enabled is the only required element, so a block without it fails to parse; videoDuration
     * stays 0 when missing.
     */
    @Element(name = "enabled", type = Integer.class, required = true)
    public int enabled;

    @Element(name = "buttonName", required = false)
    public String title;

    @Element(name = "buttonIconUrl", required = false)
    public String iconUrl;

    public Drawable drawable;

}
