/*
 * Builds the form body for a password-grant token request, optionally extended with registration,
 * location and device fields.
 */
package com.mm.neopanicguard.neopg.util;

import org.springframework.util.LinkedMultiValueMap;

public class OAuthRequestBuilder {

    public static LinkedMultiValueMap<String, String> getBodyParametersWithGcm(String login, String password, String registrationId, String lat, String lng, String duid, String grantType, String deviceDeviceId) {
        LinkedMultiValueMap<String, String> parameters = getBodyParameters(login, password);

        // add appends under each key, so these go after the four login parameters; lng is sent
        // under the key long, and device_platform is always android.
        parameters.add("registrationId", registrationId);
        parameters.add("lat", lat);
        parameters.add("long", lng);
        parameters.add("duid", duid);
        parameters.add("device_platform", "android");

        return parameters;
    }

    public static LinkedMultiValueMap<String, String> getBodyParameters(String login, String password) {
        return new LinkedMultiValueMap<String, String>() {{
            add("grant_type", "password");
            add("client_id", "YOUR_CLIENT_ID");
            add("username", login);
            add("password", password);
        }};
    }
}
