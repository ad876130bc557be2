/*
 * Contract for group-like objects that expose a name, an id and a status as strings.
 */
package com.mm.neopanicguard.neopg.objects;

public interface CommonGroupInterface {

	public String getName();

	public String getId();

	public String getStatus();

}
