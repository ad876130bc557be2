/*
 * XML "document" request holding an action, an access token and a data element; the constants name
 * the operations that can go in action.
 */
package com.mm.neopanicguard.neopg.objects;

import com.mm.neopanicguard.neopg.cache.Session;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "document", strict = false)
public class JourneySendingXML {
	
	public static final String ADD = "add";
    public static final String DELETE = "delete";
    public static final String GET_ALL = "get_all";
    public static final String UPDATE = "update";
    
    @Element(name = "action",required = false)
	public String  action = "";
    
    /**
     * Reads Session.ACCESS_TOKEN when the object is constructed, so existing instances do not pick
     * up a token set later.
     */
    @Element(name = "access_token",required = false)
	public String  access_token = Session.ACCESS_TOKEN;
    
    @Element
	public JourneySendingDataXml  data = new JourneySendingDataXml();

}
