/*
 * JSON reply whose "data" array holds places. Its helpers append a place built from
 * JourneySendingDataXml, drop a place by numeric id, and find one by id.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

public class JourneyDataResponseJson extends DefaultJsonResponse {

	/**
	 * Grows the array by one: it copies the old entries, then fills the new last slot from data's
	 * id, customer_id, name, address, lat and lng. places must be non-null.
	 */
	public void addPlace(JourneySendingDataXml data) {
		PlaceFromXml[] originalarray = this.places;
		int newLength = originalarray.length + 1;

		PlaceFromXml[] clonedarray = originalarray.clone();

		this.places = new PlaceFromXml[newLength];

		System.arraycopy(clonedarray, 0, this.places, 0, newLength - 1);

		// fill the last fild;
		this.places[newLength - 1] = new PlaceFromXml();
		this.places[newLength - 1].id = data.id;
		this.places[newLength - 1].userId = data.customer_id;
		this.places[newLength - 1].name = data.name;
		this.places[newLength - 1].address = data.address;
		this.places[newLength - 1].lat = data.lat;
		this.places[newLength - 1].lng = data.lng;

	}

	/**
	 * data is list of available places
	 */

	@SerializedName("data")
	public PlaceFromXml places[];

	/**
	 * Copies each place whose id, parsed as an integer, differs from idPlacee into an array one
	 * shorter, and j stops at the new length. With ids 1,2,3, removing 2 yields 1,3. If no id
	 * matches, the array still shrinks and the last place is left out.
	 */
	public void removePlace(int idPlacee) {
		PlaceFromXml[] originarr = this.places;

		int newlength = originarr.length - 1;
		PlaceFromXml[] cloninaray = originarr.clone();
		this.places = new PlaceFromXml[newlength];

		int j = 0; // trying to make work all in O(len)
		for (int i = 0; i < cloninaray.length; i++) {
			if (Integer.valueOf(cloninaray[i].id) != idPlacee && j < this.places.length) {
				this.places[j] = cloninaray[i];
				j += 1;
			}
		}
	}

	/**
	 * Linear search comparing ids as strings that returns the first match or null. The int
	 * overload converts with String.valueOf, so 5 matches "5" but not "05".
	 */
	public PlaceFromXml getPlaceById(String idPlace) {

		for (PlaceFromXml temp : this.places) {

			if (temp.id.equals(idPlace)) {
				return temp;
			}
		}

		return null;
	}

	public PlaceFromXml getPlaceById(int idPlace) {
		return getPlaceById(String.valueOf(idPlace));

	}
}
