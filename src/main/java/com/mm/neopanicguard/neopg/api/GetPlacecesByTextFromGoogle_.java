/*
 * Performs the text place search. getAdresses fills the query and location values of a
 * fixed-radius request, sends a GET and returns the parsed AdressesGson. Its converter is
 * CustomGsonHttpMessageConverter, so an unreadable body comes back as null rather than as an
 * exception; other rest client errors go to the RestErrorHandler when set, and are rethrown
 * otherwise.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.mm.neopanicguard.neopg.objects.AdressesGson;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class GetPlacecesByTextFromGoogle_ implements GetPlacecesByTextFromGoogle {
  private RestTemplate restTemplate;

  private String rootUrl;

  private RestErrorHandler restErrorHandler;

  public GetPlacecesByTextFromGoogle_(Context context) {
    super();
    this.restTemplate = new RestTemplate();
    rootUrl = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
    this.restTemplate.getMessageConverters().clear();
    this.restTemplate.getMessageConverters().add(new CustomGsonHttpMessageConverter());
  }

  @Override
  public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
    this.restErrorHandler = restErrorHandler;
  }

  @Override
  public AdressesGson getAdresses(String text, String latLng) {
    try {
      // The radius is always 5000 around {latLng}; {text} and {latLng} are filled from the map
      // below.
      String url = rootUrl+"query={text}&sensor=true&location={latLng}&radius=5000&key=YOUR_GOOGLE_API_KEY";
      Map<String, Object> uriVariables = new HashMap<String, Object>();
      uriVariables.put("text", text);
      uriVariables.put("latLng", latLng);
      ResponseEntity<AdressesGson> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, AdressesGson.class, uriVariables);
      AdressesGson result = responseEntity.getBody();
      return result;
    } catch (NestedRuntimeException e) {
      // With a handler set, the error is reported and null is returned, the same null a parse
      // failure gives.
      if (restErrorHandler == null) {
        throw e;
      } else {
        restErrorHandler.onRestClientExceptionThrown(e);
      }
    }
    return null;
  }
}
