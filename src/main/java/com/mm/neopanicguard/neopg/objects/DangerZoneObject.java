/*
 * Gson model of a danger zone: id, name, a group with name and rgb_color, an active flag, and a
 * coords string that convertCoordsToArrayList parses into LatLng points held in formatedCoords.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DangerZoneObject {

	@SerializedName("id")
	public String id;

	@SerializedName("name")
	public String name;

	@SerializedName("coords")
	public String coords;
	/**
	 * Not mapped from JSON. Only convertCoordsToArrayList fills it, and it appends, so calling it
	 * twice duplicates the points.
	 */
	public ArrayList<LatLng> formatedCoords = new ArrayList<LatLng>();

	@SerializedName("group")
	public Group group;

	public static class Group {
		public String name, rgb_color;
	}

	@SerializedName("is_active")
	public Integer isActive;

	/**
	 * Expects comma-separated pairs, each split on one space, with the first number as latitude
	 * and the second as longitude: "1.5 2.5,3 4" yields (1.5,2.5) and (3,4). A space after a comma
	 * leaves an empty first token, and parseDouble throws on it.
	 */
	public void convertCoordsToArrayList() {
		String[] couplesArray = coords.split(",");

		for (String temp : couplesArray) {

			String[] coordsArray = temp.split(" ");
			double lon = Double.parseDouble(coordsArray[1]);

			formatedCoords.add(new LatLng(Double.parseDouble(coordsArray[0]),
					Double.parseDouble(coordsArray[1])));

		}

	}

}
