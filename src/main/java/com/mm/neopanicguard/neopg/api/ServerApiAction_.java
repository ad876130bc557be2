/*
 * Implements the ServerApiAction interface as a REST client. Each method builds a URL by appending
 * a fixed path to rootUrl, wraps an optional body and headers in an HttpEntity, and calls
 * RestTemplate.exchange with GET, POST, PUT or DELETE and the expected response class. All methods
 * share one RestTemplate, which the constructor sets up with a fixed converter list and a logging
 * interceptor, and they share the rootUrl and restErrorHandler fields set through setters.
 * setRootUrl should run before any request, since every URL starts from it. A
 * NestedRuntimeException during a call is rethrown when no error handler is set; otherwise the
 * handler receives it and the method returns null.
 */
package com.mm.neopanicguard.neopg.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.objects.AvatarResponse;
import com.mm.neopanicguard.neopg.objects.DangerZonesResponseJson;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsResponseJson;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.EmergencyGroupsResponseJson;
import com.mm.neopanicguard.neopg.objects.JourneyDataResponseJson;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class ServerApiAction_ implements ServerApiAction {

    /**
     * Optional. While it is null, every request method rethrows Spring exceptions to its caller
     * instead of passing them on and returning null.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * One client shared by every method. Its converters and interceptors are set once in the
     * constructor, and getRestTemplate exposes this same instance.
     */
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Prefix for every endpoint path. It is joined with plain String.concat and no separator, so
     * it must end with a slash: a root of base/ plus user/logout gives base/user/logout. If it is
     * set to null, every request throws NullPointerException at concat, and that exception is not
     * the caught type, so it reaches the caller even when a handler is set.
     */
    private String rootUrl = "";

    public ServerApiAction_(Context context) {
        // Clearing first drops the converters RestTemplate registers by default, so only the three
        // added below can read or write bodies.
        restTemplate.getMessageConverters().clear();
        // RestTemplate tries converters in list order, so this custom converter gets the first
        // chance at each request and response body, before the form and Gson converters.
        restTemplate.getMessageConverters().add(new CustomXmlHttpMessageConverter());
        // Writes the MultiValueMap bodies used by most POST and PUT methods. With no multipart
        // Content-Type and only String values it writes them URL-encoded; any other value type
        // makes it write multipart.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        // Maps JSON to and from the typed request and response classes, for any type that an
        // earlier converter in the list does not claim first.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // A new list is installed so that the interceptor chain holds only what the next line
        // adds.
        restTemplate.setInterceptors(new ArrayList<>());
        // Every request sent through this template, from any method below, passes through this
        // logging interceptor.
        restTemplate.getInterceptors().add(new APILoggingInterceptor());
    }



    /**
     * Returns the shared template itself, so changes made to its converters or interceptors apply
     * to every later request from this object.
     */
    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Stores the base URL that every later request builds its address from.
     */
    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Switches error handling for all methods at once. With a handler set, a failure becomes a
     * null return after the handler runs; setting null again restores rethrowing.
     */
    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * GET with no body. RestTemplate fills the Accept header from the converters able to read
     * DefaultJsonResponse.
     */
    @Override
    public DefaultJsonResponse doLogout() {
        try {
            String url = rootUrl.concat("user/logout");
            // A null entity means no request body and no extra headers.
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DefaultJsonResponse.class);
            // getBody can itself be null when the response has no content, so a null result does
            // not always mean a handled error.
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            // NestedRuntimeException is the Spring base class of RestClientException and of the
            // message-conversion exceptions. Error status codes, I/O failures and unreadable
            // bodies all land here; other runtime exceptions pass through untouched.
            if (restErrorHandler == null) {
                // Without a handler, the original exception reaches the caller unchanged.
                throw e;
            }
            // The handler sees the exception but cannot supply a value. The method then returns
            // null, so callers must check for it.
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on event/journey/end, with the same error contract as doLogout: a handled failure
     * returns null.
     */
    @Override
    public DefaultJsonResponse stopJourney() {
        try {
            String url = rootUrl.concat("event/journey/end");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on event/journey/cancel. It differs from stopJourney only in this path and is otherwise
     * built the same way.
     */
    @Override
    public DefaultJsonResponse cancelJourney() {
        try {
            String url = rootUrl.concat("event/journey/cancel");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on user_place, the same path that createPlace POSTs to. updatePlace and deletePlace add
     * an id segment, so the HTTP method alone tells a list request from a create.
     */
    @Override
    public JourneyDataResponseJson getAllPlaces() {
        try {
            String url = rootUrl.concat("user_place");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<JourneyDataResponseJson> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, JourneyDataResponseJson.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on event/meeting/cancel with no body. Meetings are created and updated through separate
     * POST paths, not through an id in the URL.
     */
    @Override
    public DefaultJsonResponse cancelMeeting() {
        try {
            String url = rootUrl.concat("event/meeting/cancel");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on user_emergency_contact_group. createNewGroup POSTs to this same path, and updateGroup
     * and deleteGroup append /{groupId} to it.
     */
    @Override
    public EmergencyGroupsResponseJson getAllGroups() {
        try {
            String url = rootUrl.concat("user_emergency_contact_group");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<EmergencyGroupsResponseJson> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, EmergencyGroupsResponseJson.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on user_emergency_contact. createContact POSTs to this same path, and updateContact and
     * deleteEmergencyContact append /{contactId}.
     */
    @Override
    public EmergencyContactsResponseJson getAllContacts() {
        try {
            String url = rootUrl.concat("user_emergency_contact");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<EmergencyContactsResponseJson> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, EmergencyContactsResponseJson.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on zones, a single-segment path, with the response read into DangerZonesResponseJson.
     */
    @Override
    public DangerZonesResponseJson getDangerZones() {
        try {
            String url = rootUrl.concat("zones");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DangerZonesResponseJson> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DangerZonesResponseJson.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on user/app_settings into SettingsResponse. getSettingsForRegistration reads a path
     * under unauthorized/ into a different response class.
     */
    @Override
    public SettingsResponse getAppSettings() {
        try {
            String url = rootUrl.concat("user/app_settings");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<SettingsResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, SettingsResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on event/testAlert. It carries no body, so nothing but the URL distinguishes it from
     * closeAlert below.
     */
    @Override
    public DefaultJsonResponse testAlert() {
        try {
            String url = rootUrl.concat("event/testAlert");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on event/closeAlert, built the same way as testAlert.
     */
    @Override
    public DefaultJsonResponse closeAlert() {
        try {
            String url = rootUrl.concat("event/closeAlert");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * GET on unauthorized/app_settings into RegistrationSettingsResponse.
     */
    @Override
    public RegistrationSettingsResponse getSettingsForRegistration() {
        try {
            String url = rootUrl.concat("unauthorized/app_settings");
            HttpEntity<?> _httpEntity = null;
            ResponseEntity<RegistrationSettingsResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.GET, _httpEntity, RegistrationSettingsResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POSTs the caller's map as a form body to unauthorized/reset_password. The map is raw-typed,
     * so its value types are not checked at compile time, and they decide how
     * FormHttpMessageConverter writes it.
     */
    @Override
    public DefaultJsonResponse doForgotPassword(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("unauthorized/reset_password");
            HttpHeaders __headers = new HttpHeaders();
            // Only the Accept header is set here. With no Content-Type given, the form converter
            // chooses it from the map's contents.
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to event/location. A map holding only String values, such as a=1 and b=2, goes out
     * URL-encoded as a=1&b=2.
     */
    @Override
    public DefaultJsonResponse sendLocation(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("event/location");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to event/journey/start with the caller's form map. It is ended or cancelled by the two
     * GET methods above.
     */
    @Override
    public DefaultJsonResponse startJourney(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("event/journey/start");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to user_place with the caller's form map; the list read and this create share the same
     * path.
     */
    @Override
    public DefaultJsonResponse createPlace(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("user_place");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to event/meeting/create with the caller's form map.
     */
    @Override
    public DefaultJsonResponse createMeeting(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("event/meeting/create");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Updates a meeting with POST to its own update path, unlike places, contacts and groups,
     * which use PUT with an id in the path.
     */
    @Override
    public DefaultJsonResponse updateMeeting(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("event/meeting/update");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to user_emergency_contact_group with the caller's form map.
     */
    @Override
    public DefaultJsonResponse createNewGroup(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("user_emergency_contact_group");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Sends a typed object instead of a form map and puts the token into the URL template rather
     * than the body.
     */
    @Override
    public DefaultJsonResponse deleteContactFromGroup(EmergencyContactsSendJson contact, String access_token) {
        try {
            // {access_token} is a URI template variable filled from _urlVariables at exchange
            // time. If the map lacks a placeholder's name, expansion throws
            // IllegalArgumentException, which this catch does not handle.
            String url = rootUrl.concat("emergencyContact&access_token={access_token}");
            // The entity has no headers, so the body's Content-Type comes from the first converter
            // in the list that can write EmergencyContactsSendJson.
            HttpEntity<EmergencyContactsSendJson> _httpEntity = new HttpEntity<EmergencyContactsSendJson>(contact);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("access_token", access_token);
            // This exchange overload takes the variables map, whose keys must match the
            // placeholder names exactly.
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to user_emergency_contact with the caller's form map.
     */
    @Override
    public DefaultJsonResponse createContact(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("user_emergency_contact");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * The map is typed String to Object so that values can be file resources. Any non-String value
     * makes FormHttpMessageConverter write multipart/form-data with one part per entry.
     */
    @Override
    public DefaultJsonResponse uploadVideoFile(MultiValueMap<String, Object> __body) {
        try {
            String url = rootUrl.concat("file_upload/event/evidence");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            // The typed map is wrapped in the same raw HttpEntity shape the form methods use.
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Uploads through the same multipart path family as uploadVideoFile, but the response is read
     * into AvatarResponse.
     */
    @Override
    public AvatarResponse uploadNewAvatar(MultiValueMap<String, Object> __body) {
        try {
            String url = rootUrl.concat("file_upload/user/avatar");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<AvatarResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, AvatarResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Combines a form body with eight template variables in the URL.
     */
    @Override
    public DefaultJsonResponse uploadDocument(String title, String description, String type, String customer_id, String datetime, String lat, String lon, MultiValueMap<String, Object> __body, String access_token) {
        try {
            // Each {name} is replaced from _urlVariables. The placeholder for the customer_id
            // parameter is named customerId, so the map key below must use that spelling.
            String url = rootUrl.concat("documentUpload&title={title}&description={description}&type={type}&customer_id={customerId}&datetime={datetime}&lat={lat}&lon={lon}&access_token={access_token}");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            // A HashMap is looked up by name during expansion, so insertion order has no effect.
            // For example, title Report and lat 1.5 fill {title} and {lat}.
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("access_token", access_token);
            _urlVariables.put("datetime", datetime);
            _urlVariables.put("customerId", customer_id);
            _urlVariables.put("description", description);
            _urlVariables.put("lon", lon);
            _urlVariables.put("title", title);
            _urlVariables.put("type", type);
            _urlVariables.put("lat", lat);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * All settings travel in the URL template; the body is an empty form map.
     */
    @Override
    public DefaultJsonResponse saveAlarmSettings(String userId, String profile, String shakeStrength, String alarmSecondShake, String vibrationInTracking, String vibrationInAlert, String access_token) {
        try {
            // {profile} appears four times, and every occurrence takes the same value. With
            // profile 2 and shakeStrength 5 the template holds shakeStrength[2]=5, and the other
            // three keys are also indexed by 2.
            String url = rootUrl.concat("saveMobileSetting&userid={userId}&shakeStrength[{profile}]={shakeStrength}&alarmSecondShake[{profile}]={alarmSecondShake}&vibrationInTracking[{profile}]={vibrationInTracking}&vibrationInAlert[{profile}]={vibrationInAlert}&access_token={access_token}");
            // The empty map still gives the POST a form body, which the form converter writes with
            // its chosen Content-Type.
            MultiValueMap<String, String> __body = new LinkedMultiValueMap<String, String>();
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("access_token", access_token);
            _urlVariables.put("profile", profile);
            _urlVariables.put("shakeStrength", shakeStrength);
            _urlVariables.put("alarmSecondShake", alarmSecondShake);
            _urlVariables.put("userId", userId);
            _urlVariables.put("vibrationInTracking", vibrationInTracking);
            _urlVariables.put("vibrationInAlert", vibrationInAlert);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Uses the same saveMobileSetting path as saveAlarmSettings, but with flat keys that have no
     * index. The fallingSenstivity parameter and placeholder share the same spelling, so they
     * match.
     */
    @Override
    public DefaultJsonResponse saveMandownSettings(String userId, String mandownSensitivity, String fallingSeconds, String fallingSenstivity, String access_token) {
        try {
            // Five placeholders are filled from the five map entries below. Each key must equal
            // its placeholder name, including userId under the userid query key.
            String url = rootUrl.concat("saveMobileSetting&userid={userId}&mandownSensitivity={mandownSensitivity}&fallingSeconds={fallingSeconds}&fallingSenstivity={fallingSenstivity}&access_token={access_token}");
            MultiValueMap<String, String> __body = new LinkedMultiValueMap<String, String>();
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("access_token", access_token);
            _urlVariables.put("mandownSensitivity", mandownSensitivity);
            _urlVariables.put("fallingSenstivity", fallingSenstivity);
            _urlVariables.put("userId", userId);
            _urlVariables.put("fallingSeconds", fallingSeconds);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to user_document with the caller's form map.
     */
    @Override
    public DefaultJsonResponse sendReport(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("user_document");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            // The only method that sets Content-Type explicitly. Naming multipart/form-data makes
            // FormHttpMessageConverter write multipart even when every value is a String.
            __headers.set("Content-Type", "multipart/form-data");
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to event/type with the caller's form map, read into DefaultJsonResponse.
     */
    @Override
    public DefaultJsonResponse sendEventApi(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("event/type");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to unauthorized/user_register. The response is read into RegistrationUserResponse
     * rather than the default response class.
     */
    @Override
    public RegistrationUserResponse registerUser(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("unauthorized/user_register");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<RegistrationUserResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, RegistrationUserResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Fills a template variable in the middle of the path and posts the form map as the body.
     */
    @Override
    public RegistrationUserResponse updateUserProfile(String userId, MultiValueMap __body) {
        try {
            // With userId 42, the path expands to unauthorized/user/42/profile_update.
            String url = rootUrl.concat("unauthorized/user/{userId}/profile_update");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("userId", userId);
            ResponseEntity<RegistrationUserResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, RegistrationUserResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * POST to user/password with the caller's form map.
     */
    @Override
    public DefaultJsonResponse setPassword(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("user/password");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * Returns a raw Gson JsonObject instead of a mapped class, so callers read fields by name. The
     * Gson converter in the list can deserialize it.
     */
    @Override
    public JsonObject deviceState(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("event/deviceState");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<JsonObject> _responseEntity = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, JsonObject.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * PUT to user_place/{id}. The body comes first and the id second in the parameter list, unlike
     * updateUserProfile.
     */
    @Override
    public DefaultJsonResponse updatePlace(MultiValueMap __body, String id) {
        try {
            // With id 7, this expands to user_place/7, the same path deletePlace sends DELETE to.
            String url = rootUrl.concat("user_place/{id}");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("id", id);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.PUT, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * PUT to user_emergency_contact/{contactId}; a contactId of 3 gives user_emergency_contact/3.
     */
    @Override
    public DefaultJsonResponse updateContact(MultiValueMap __body, String contactId) {
        try {
            String url = rootUrl.concat("user_emergency_contact/{contactId}");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("contactId", contactId);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.PUT, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * PUT to user_emergency_contact_group/{groupId}; the group path pairs with deleteGroup.
     */
    @Override
    public DefaultJsonResponse updateGroup(MultiValueMap __body, String groupId) {
        try {
            String url = rootUrl.concat("user_emergency_contact_group/{groupId}");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("groupId", groupId);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.PUT, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * PUT to user/mobile with no id in the path, so the server picks the record without one in the
     * URL.
     */
    @Override
    public DefaultJsonResponse updateMobile(MultiValueMap __body) {
        try {
            String url = rootUrl.concat("user/mobile");
            HttpHeaders __headers = new HttpHeaders();
            __headers.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
            HttpEntity<MultiValueMap> _httpEntity = new HttpEntity<MultiValueMap>(__body, __headers);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.PUT, _httpEntity, DefaultJsonResponse.class);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * DELETE with no body. Only the id in the path picks the place.
     */
    @Override
    public DefaultJsonResponse deletePlace(String id) {
        try {
            String url = rootUrl.concat("user_place/{id}");
            HttpEntity<?> _httpEntity = null;
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("id", id);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * DELETE on user_emergency_contact_group/{groupId}. A missing groupId key would make template
     * expansion throw IllegalArgumentException.
     */
    @Override
    public DefaultJsonResponse deleteGroup(String groupId) {
        try {
            String url = rootUrl.concat("user_emergency_contact_group/{groupId}");
            HttpEntity<?> _httpEntity = null;
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("groupId", groupId);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }

    /**
     * DELETE on user_emergency_contact/{contactId}. deleteContactFromGroup instead POSTs a typed
     * object to a different path with the token in the URL.
     */
    @Override
    public DefaultJsonResponse deleteEmergencyContact(String contactId) {
        try {
            String url = rootUrl.concat("user_emergency_contact/{contactId}");
            HttpEntity<?> _httpEntity = null;
            Map<String, String> _urlVariables = new HashMap<String, String>();
            _urlVariables.put("contactId", contactId);
            ResponseEntity<DefaultJsonResponse> _responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, _httpEntity, DefaultJsonResponse.class, _urlVariables);
            return _responseEntity.getBody(); 
        } catch (org.springframework.core.NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
            return null;
        }
    }
}
