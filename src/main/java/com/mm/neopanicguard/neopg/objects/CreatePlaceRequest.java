/*
 * Collects a place's name, address, coordinates and radius and turns them into form fields in a
 * Spring MultiValueMap.
 */
package com.mm.neopanicguard.neopg.objects;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class CreatePlaceRequest {

    public String name, address;

    public double latitude, longitude;
    public int radius = 10;

    /**
     * The anonymous subclass fills the map in its initializer. Numbers are sent as String.valueOf
     * text, so a latitude of 51.5 becomes "51.5", and radius is "10" unless changed.
     */
    public MultiValueMap multiValueMap() {
        return new LinkedMultiValueMap() {{
            add("name", name);
            add("address", address);
            add("latitude", String.valueOf(latitude));
            add("longitude", String.valueOf(longitude));
            add("radius", String.valueOf(radius));
        }};
    }

}
