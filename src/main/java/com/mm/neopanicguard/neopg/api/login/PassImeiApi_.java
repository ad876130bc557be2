/*
 * Posts a device IMEI through a RestTemplate set up with the same converters and logging
 * interceptor as the sign-in client. passImei appends a URI template to rootUrl, fills the {imei}
 * variable from the argument and sends an empty form body, reading no response. setRootUrl must
 * come first, since rootUrl starts empty.
 */
package com.mm.neopanicguard.neopg.api.login;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.APILoggingInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class PassImeiApi_ implements PassImeiApi{
    private String rootUrl = "";
    private RestTemplate restTemplate = new RestTemplate();

    public PassImeiApi_(Context context) {
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());

        restTemplate.setInterceptors(new ArrayList<>());

        restTemplate.getInterceptors().add(new APILoggingInterceptor());
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void passImei(String imei) {
        // Unlike the sign-in path, this suffix begins with "/"; the {imei} placeholder is expanded
        // and encoded by RestTemplate from the uriVariables map below.
        final String url = rootUrl.concat("/p24p&IMEI={imei}");

        // An empty LinkedMultiValueMap gives the POST an empty form body.
        HttpEntity<?> requestEntity = new HttpEntity(new LinkedMultiValueMap());

        Map<String, String> uriVariables = new HashMap<>();
        uriVariables.put("imei", imei);

        // A null response type tells RestTemplate to read no body, so the reply is discarded and
        // only failures surface, as exceptions.
        restTemplate.exchange(url, HttpMethod.POST, requestEntity, (Class<?>) null, uriVariables);
    }
}
