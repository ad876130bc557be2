/*
 * Contract for sending a device IMEI to a configurable root URL.
 */
package com.mm.neopanicguard.neopg.api.login;

public interface PassImeiApi {

    void passImei(String imei);

    void setRootUrl(String rootUrl);
}
