/*
 * Text place search contract: finds places matching free text near a given location.
 */
package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.objects.AdressesGson;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

public interface GetPlacecesByTextFromGoogle extends RestClientErrorHandling {

    AdressesGson getAdresses(String text, String latLng);
}
