/*
 * Plain holder for the values the registration screens use: terms and privacy links, country
 * lists, profile option lists and the email domains restricted at registration. Fields are public
 * and are also exposed through getters. The full constructor stores each list reference as given,
 * without copying it.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import java.util.ArrayList;
import java.util.List;

public class RegistrationSettings {

    /**
     * URLs start as empty strings and option lists as null, so callers must null-check the lists;
     * only registrationRestrictedDomains starts as an empty list.
     */
    public String termsUrl = "";
    public String privacyUrl = "";
    public List<String> topCountries = null;
    public List<String> topCountriesCodes = null;
    public List<String> hairColor = null;
    public List<String> eyeColor = null;
    public List<String> build = null;
    public List<String> height = null;
    public List<String> registrationRestrictedDomains = new ArrayList<>();


    public String getTermsUrl() {

        return termsUrl;
    }

    public String getPrivacyUrl() {

        return privacyUrl;
    }

    public List<String> getTopCountries() {
        return topCountries;
    }

    public List<String> getTopCountriesCodes() {
        return topCountriesCodes;
    }

    public List<String> getHairColor() {
        return hairColor;
    }

    public List<String> getEyeColor() {
        return eyeColor;
    }

    public List<String> getBuild() {
        return build;
    }

    public List<String> getHeight() {
        return height;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<String> getRestrictedDomains() {
        return registrationRestrictedDomains;
    }

    public RegistrationSettings() {
    }

    /**
     * Any argument may be null; passing null for registrationRestrictedDomains replaces the
     * default empty list.
     */
    public RegistrationSettings(String termsUrl,
                                String privacyUrl,
                                List<String> topCountries,
                                List<String> topCountriesCodes,
                                List<String> hairColor,
                                List<String> eyeColor,
                                List<String> build,
                                List<String> height,
                                List<String> registrationRestrictedDomains) {
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
        this.topCountries = topCountries;
        this.topCountriesCodes = topCountriesCodes;
        this.hairColor = hairColor;
        this.eyeColor = eyeColor;
        this.build = build;
        this.height = height;
        this.registrationRestrictedDomains = registrationRestrictedDomains;
    }

    /**
     * Null fields print as "null", and each list prints through its own toString.
     */
    @Override
    public String toString() {
        return "RegistrationSettings{" +
                "termsUrl='" + termsUrl + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", topCountries=" + topCountries +
                ", topCountriesCodes=" + topCountriesCodes +
                ", hairColor=" + hairColor +
                ", eyeColor=" + eyeColor +
                ", build=" + build +
                ", height=" + height +
                ", restrictedDomains=" + registrationRestrictedDomains +
                '}';
    }
}
