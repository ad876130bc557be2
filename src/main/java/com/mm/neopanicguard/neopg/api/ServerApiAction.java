/*
 * Declares the app's calls to its backend: registration, contacts and groups, places, journeys and
 * meetings, alerts, reports, uploads, passwords, avatar and settings. Most calls take their form
 * fields as a MultiValueMap and return a parsed response object, usually DefaultJsonResponse,
 * while a few take separate strings that name a path part or single fields. Because it extends
 * RestClientErrorHandling, an implementation also accepts a RestErrorHandler such as
 * ServerApiErrorHandler for client exceptions. setRootUrl and getRestTemplate give callers the
 * base address and the Spring RestTemplate in use.
 */
package com.mm.neopanicguard.neopg.api;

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

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public interface ServerApiAction extends RestClientErrorHandling {
    /**
     * Returns RegistrationUserResponse, the same type that updateUserProfile returns.
     */
    RegistrationUserResponse registerUser(MultiValueMap params);

    EmergencyContactsResponseJson getAllContacts();

    DefaultJsonResponse createNewGroup(MultiValueMap params);

    EmergencyGroupsResponseJson getAllGroups();

    RegistrationSettingsResponse getSettingsForRegistration();

    /**
     * Unlike createContact, this takes an urlExtension string next to the form fields; updatePlace
     * and uploadDocument have the same shape.
     */
    DefaultJsonResponse updateContact(MultiValueMap params, String urlExtension);

    /**
     * Takes a typed EmergencyContactsSendJson request object instead of a MultiValueMap, together
     * with a contactEXT string.
     */
    DefaultJsonResponse deleteContactFromGroup(EmergencyContactsSendJson request, String contactEXT);

    DefaultJsonResponse updatePlace(MultiValueMap params, String urlExtension);

    DefaultJsonResponse updateGroup(MultiValueMap params, String groupId);

    DefaultJsonResponse deleteGroup(String groupId);

    /**
     * The contact is given only by the JSONURL string; deletePlace takes the same single-string
     * form.
     */
    DefaultJsonResponse deleteEmergencyContact(String JSONURL);

    DefaultJsonResponse createMeeting(MultiValueMap params);

    DefaultJsonResponse deletePlace(String JSONURL);

    DefaultJsonResponse sendLocation(MultiValueMap params);

    DefaultJsonResponse sendEventApi(MultiValueMap request);

    DefaultJsonResponse createPlace(MultiValueMap params);

    JourneyDataResponseJson getAllPlaces();

    /**
     * Typed as MultiValueMap<String, Object>, unlike the raw maps elsewhere, so values need not be
     * strings; uploadNewAvatar uses the same type.
     */
    DefaultJsonResponse uploadVideoFile(MultiValueMap<String, Object> params);

    /**
     * Document metadata arrives as separate string arguments next to the params map and the
     * urlExtension.
     */
    DefaultJsonResponse uploadDocument(String date,
                                       String description,
                                       String fileName,
                                       String fileType,
                                       String mimeType,
                                       String originalFileName,
                                       String subtitle,
                                       MultiValueMap<String, Object> params,
                                       String urlExtension);

    DefaultJsonResponse updateMobile(MultiValueMap params);

    DefaultJsonResponse testAlert();

    DefaultJsonResponse closeAlert();

    DefaultJsonResponse sendReport(MultiValueMap params);

    /**
     * Returns a raw Gson JsonObject rather than a typed response class, so callers read its fields
     * by name.
     */
    JsonObject deviceState(MultiValueMap params);

    DefaultJsonResponse startJourney(MultiValueMap params);

    DefaultJsonResponse updateMeeting(MultiValueMap params);

    /**
     * stopJourney, cancelJourney and cancelMeeting take no arguments, unlike startJourney and
     * updateMeeting.
     */
    DefaultJsonResponse stopJourney();

    DefaultJsonResponse cancelJourney();

    DefaultJsonResponse cancelMeeting();

    DefaultJsonResponse setPassword(MultiValueMap params);

    /**
     * Each alarm and reminder setting is its own String argument rather than an entry in a form
     * map.
     */
    DefaultJsonResponse saveAlarmSettings(String person,
                                String reminderTimeFrom,
                                String reminderTimeTo,
                                String reminderPeriod,
                                String reminderText,
                                String reminderTimeUnit,
                                String reminderText2
    );

    DefaultJsonResponse doForgotPassword(MultiValueMap params);

    DefaultJsonResponse doLogout();

    AvatarResponse uploadNewAvatar(MultiValueMap<String, Object> params);

    SettingsResponse getAppSettings();

    RegistrationUserResponse updateUserProfile(String key, MultiValueMap multiValueMap);

    DefaultJsonResponse createContact(MultiValueMap multiValueMap);

    DangerZonesResponseJson getDangerZones();

    void setRootUrl(String rootUrl);

    RestTemplate getRestTemplate();

    /**
     * All five man-down values, including time, interval and limit, are typed as String.
     */
    DefaultJsonResponse saveMandownSettings(String enable,
                                            String time,
                                            String interval,
                                            String limit,
                                            String sensitivity);
}
