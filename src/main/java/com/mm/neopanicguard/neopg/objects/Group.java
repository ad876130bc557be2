/*
 * Simple holder pairing a group name with whether alert notifications are on; the no-argument
 * constructor leaves name null and the flag false.
 */
package com.mm.neopanicguard.neopg.objects;

public class Group {

	public boolean alertNotification;
	public String name;

	public Group(String name, boolean alertNotification) {

		this.name = name;
		this.alertNotification = alertNotification;

	}

	public Group() {

	}

}
