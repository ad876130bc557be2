/*
 * Sends the sign-in request through a RestTemplate that has only a form converter, a Gson
 * converter and a logging interceptor. rootUrl starts empty, so setRootUrl must be called before
 * signIn, or the request goes to the bare relative path "auth". signIn posts the given params to
 * rootUrl plus "auth" and turns the JSON reply into a LoginResponse.
 */
package com.mm.neopanicguard.neopg.api.login;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.APILoggingInterceptor;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class LoginApi_ implements LoginApi{
    private String rootUrl = "";
    private RestTemplate restTemplate = new RestTemplate();

    public LoginApi_(Context context) {
        // The default converters are dropped, so the form converter writes the MultiValueMap body
        // and the Gson converter reads the JSON reply; no other format is handled.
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
    public LoginResponse signIn(MultiValueMap params) {
        // The suffix is appended with no separator, so the root must end in a slash: a root of
        // ".../api/" gives ".../api/auth".
        final String url = rootUrl.concat("auth");
        HttpHeaders requestHeaders = new HttpHeaders();
        // This sets the Accept header, the reply type asked for; the request body's Content-Type
        // comes from the form converter.
        requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("multipart/form-data")));
        HttpEntity<?> requestEntity = new HttpEntity(params, requestHeaders);
        ResponseEntity<LoginResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, LoginResponse.class, new Object[0]);
        // The body is null when the reply has no content, and that null is passed to the caller.
        LoginResponse result = responseEntity.getBody();
        return result;
    }
}
