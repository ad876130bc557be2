/*
 * User profile fields read from XML, ignoring unknown elements; absent elements leave most fields
 * as empty strings.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Userdetails {
    /**
     * id and is_limited_version have no default, so they stay null when their elements are
     * missing.
     */
    @Element(name = "id", required = false)
    public String id;

    @Element(name = "is_limited_version", required = false)
    public String is_limited_version;

    @Element(name = "userid", required = false)
    public String userid="";

    @Element(name = "avatar", required = false)
    public String avatar="";

    @Element(name = "firstname", required = false)
    public String firstname="";

    @Element(name = "lastname", required = false)
    public String lastname="";

    @Element(name = "DOB", required = false)
    public String DOB="";

    @Element(name = "mobile", required = false)
    public String mobile="";

}
