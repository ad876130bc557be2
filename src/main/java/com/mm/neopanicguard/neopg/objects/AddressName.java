/*
 * Holds a Gson-parsed geocoding reply whose "results" array carries formatted addresses, and
 * reduces it to one address string.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressName {

	@SerializedName("results")
	public  ArrayList<Addresses> results;

	
	public class Addresses{
		@SerializedName("formatted_address")
		public String current_address;
		
	}
	

	/**
	 * Only the first result is read. A null or empty list yields the literal "no address" instead
	 * of null.
	 */
	public String getCurrentAddress(){
		if (results!=null&&results.size()>0) {
			return results.get(0).current_address;
		}
		return "no address";
	}
}
