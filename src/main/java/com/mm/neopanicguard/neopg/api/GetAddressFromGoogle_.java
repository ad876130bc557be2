/*
 * Performs the reverse geocoding call with a RestTemplate whose only converter is Gson.
 * getAddresses fills the latlng query value, sends a GET to the geocode JSON endpoint and returns
 * the parsed body. Rest client errors are rethrown when no RestErrorHandler is set; with one set
 * it is notified and null is returned, so setRestErrorHandler decides whether callers see
 * exceptions or nulls.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.mm.neopanicguard.neopg.objects.AddressName;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class GetAddressFromGoogle_ implements GetAddressFromGoogle {
  private RestTemplate restTemplate;

  private String rootUrl;

  private RestErrorHandler restErrorHandler;

  public GetAddressFromGoogle_(Context context) {
    super();
    this.restTemplate = new RestTemplate();
    rootUrl = "https://maps.googleapis.com/maps/api/geocode/";
    // Clearing the defaults leaves Gson as the only reader, so the JSON body is parsed straight
    // into AddressName.
    this.restTemplate.getMessageConverters().clear();
    this.restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
  }

  @Override
  public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
    this.restErrorHandler = restErrorHandler;
  }

  @Override
  public AddressName getAddresses(String latLng) {
    try {
      String url = rootUrl+"json?latlng={latLng}&sensor=true&key=YOUR_GOOGLE_API_KEY";
      Map<String, Object> uriVariables = new HashMap<String, Object>();
      // RestTemplate expands {latLng} from this map when it builds the URI.
      uriVariables.put("latLng", latLng);
      ResponseEntity<AddressName> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, AddressName.class, uriVariables);
      AddressName result = responseEntity.getBody();
      return result;
    } catch (NestedRuntimeException e) {
      if (restErrorHandler == null) {
        throw e;
      } else {
        restErrorHandler.onRestClientExceptionThrown(e);
      }
    }
    return null;
  }
}
