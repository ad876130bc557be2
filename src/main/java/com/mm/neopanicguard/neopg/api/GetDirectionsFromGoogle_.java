/*
 * Performs the directions call with a RestTemplate that parses JSON through Gson only.
 * getDerections puts origin and destination into the URI template, always asks for walking mode
 * and returns the parsed DirectionGson body. Rest client errors are rethrown without a
 * RestErrorHandler; with one set it is told of the error and the method returns null.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.mm.neopanicguard.neopg.objects.DirectionGson;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class GetDirectionsFromGoogle_ implements GetDirectionsFromGoogle {
  private RestTemplate restTemplate;

  private String rootUrl;

  private RestErrorHandler restErrorHandler;

  public GetDirectionsFromGoogle_(Context context) {
    super();
    this.restTemplate = new RestTemplate();
    rootUrl = "https://maps.googleapis.com/maps/api/directions/json?";
    this.restTemplate.getMessageConverters().clear();
    this.restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
  }

  @Override
  public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
    this.restErrorHandler = restErrorHandler;
  }

  @Override
  public DirectionGson getDerections(String origin, String destination) {
    try {
      // mode=walking is fixed, so every route requested is a walking route; {origin} and
      // {destination} are filled from the map below.
      String url = rootUrl+"origin={origin}&destination={destination}&sensor=true&mode=walking&key=YOUR_GOOGLE_API_KEY";
      Map<String, Object> uriVariables = new HashMap<String, Object>();
      uriVariables.put("origin", origin);
      uriVariables.put("destination", destination);
      ResponseEntity<DirectionGson> responseEntity = restTemplate.exchange(url, HttpMethod.GET, null, DirectionGson.class, uriVariables);
      DirectionGson result = responseEntity.getBody();
      return result;
    } catch (NestedRuntimeException e) {
      // Without a handler the exception reaches the caller; with one, control falls through to
      // return null.
      if (restErrorHandler == null) {
        throw e;
      } else {
        restErrorHandler.onRestClientExceptionThrown(e);
      }
    }
    return null;
  }
}
