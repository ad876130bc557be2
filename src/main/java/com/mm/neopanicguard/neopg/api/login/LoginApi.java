/*
 * Contract for signing in with form parameters against a configurable root URL.
 */
package com.mm.neopanicguard.neopg.api.login;

import com.mm.neopanicguard.neopg.objects.login.LoginResponse;

import org.springframework.util.MultiValueMap;

public interface LoginApi {

    LoginResponse signIn(MultiValueMap params);

    void setRootUrl(String rootUrl);
}
