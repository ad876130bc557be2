/*
 * One menu button parsed from XML. The element text is its title, the link attribute is required
 * and the icon attribute optional; drawable is not mapped and is set separately.
 */
package com.mm.neopanicguard.neopg.objects;

import android.graphics.drawable.Drawable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class DynamicMenuButton {

    public Drawable drawable;
    @Text(required = true)
    public String title;
    @Attribute(name="icon", required = false)
    public String iconUrl;
    @Attribute(name="link", required = true)
    public String linkUrl;

}
