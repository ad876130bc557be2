/*
 * XML "erc" element carrying two optional number strings, number and man_down_number, each null
 * when absent.
 */
package com.mm.neopanicguard.neopg.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="erc", strict = false)
public class ErcNumersObject {

	@Element(name = "number",  required = false)
    public String number;

	@Element(name = "man_down_number",  required = false)
    public String man_down_number;
}
