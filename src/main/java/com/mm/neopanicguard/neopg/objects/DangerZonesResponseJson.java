package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapping all danger zones.
 */
public class DangerZonesResponseJson extends DefaultJsonResponse {

	// json data with all danger zones comes here, as JSON array

	@SerializedName("data")
	public List<DangerZoneObject> danger_zones;

	/**
	 * Throws if data was absent, because danger_zones would then be null.
	 */
	public void parseCoords() {

		for (DangerZoneObject temp : danger_zones) {
			temp.convertCoordsToArrayList();
		}

	}

}
