/*
 * Directions contract: fetches a route between an origin and a destination as a DirectionGson.
 */
package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.objects.DirectionGson;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

public interface GetDirectionsFromGoogle extends RestClientErrorHandling {

    DirectionGson getDerections(String origin, String destination);

}
