/*
 * Plain holder for a contact: a single name, phone and email, a numeric id, group ids, and arrays
 * of emails and phones.
 */
package com.mm.neopanicguard.neopg.objects;

import java.util.ArrayList;

public class Contact {
	public String name, phone, email;
	public int id;
	public ArrayList<Integer> groupsIds = new ArrayList<Integer>();

	public String[] emails, phones;
}
