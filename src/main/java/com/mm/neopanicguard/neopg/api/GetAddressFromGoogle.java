/*
 * Reverse geocoding contract: turns a latLng string into an AddressName, with pluggable error
 * handling.
 */
package com.mm.neopanicguard.neopg.api;

import com.mm.neopanicguard.neopg.objects.AddressName;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

public interface GetAddressFromGoogle extends RestClientErrorHandling {

    AddressName getAddresses(String latLng);

}
