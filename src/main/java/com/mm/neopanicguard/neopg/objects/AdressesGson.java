/*
 * Gson model for a reply that lists places. Each record has a formatted address, a name, an icon
 * URL and a nested geometry.location point, and callers read a record's coordinates through
 * Location.getlatLng.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdressesGson {

	@SerializedName("results")
	public ArrayList<AdressRecord> results;

	public class AdressRecord {
		
		@SerializedName("geometry")
		 public Geometry geometry;		
		@SerializedName("formatted_address")
		 public String current_address;
		@SerializedName("name")
		 public String name;
		@SerializedName("icon")
		 public String urlIcon;
		
		 
		public class Geometry {
			
			@SerializedName("location")
			 public Location location;
			
			public class Location {
				 @SerializedName("lng")
				double lng;
				 @SerializedName("lat")
				double lat;
				
				/**
				 * Builds a new LatLng on each call from the parsed lat and lng, which stay 0.0
				 * when the JSON omits them.
				 */
				public LatLng getlatLng() {
					return new LatLng(lat, lng);
				}
			}
		}

	}

}
