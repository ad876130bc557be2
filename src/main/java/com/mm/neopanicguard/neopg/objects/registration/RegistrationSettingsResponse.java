/*
 * Maps the registration settings JSON: Gson fills SettingsData from the "data" object.
 * SettingsData nests ProfileList under "userProfileLists" and AdditionalFields under
 * "additional_fields". The payload covers feature switches, alarm sensitivities, branding, legal
 * links, country lists and restricted email domains. The nested types are non-static inner classes
 * with no logic beyond toString.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

import java.util.Arrays;
import java.util.List;

public class RegistrationSettingsResponse extends DefaultJsonResponse {

    /**
     * Null when the response lacks a "data" key.
     */
    @SerializedName("data")
    private SettingsData data;

    public RegistrationSettingsResponse() {
        super();
    }

    public SettingsData getData() {
        return data;
    }

    /**
     * success and error come from DefaultJsonResponse. error is printed with Arrays.toString,
     * which gives "null" for a null array.
     */
    @Override
    public String toString() {
        return "RegistrationSettingsResponse{" +
                "mAuthData =" + data +
                ", success=" + success +
                ", error=" + Arrays.toString(error) +
                '}';
    }

    /**
     * Boxed fields such as language, shakeStrength or hideRegistrationPage stay null when their
     * key is missing, so read them with a null check. Primitive int and boolean fields read as 0
     * or false in that case.
     */
    public class SettingsData {

        @SerializedName("language")
        public Long language;

        @SerializedName("support_website")
        public String supportUrl;

        /**
         * These values are kept as raw strings; nothing in this class parses them.
         */
        @SerializedName("mobile_app_features")
        public String mobileAppFeatures;

        @SerializedName("external_integration_gateway")
        public String externalIntegrationGateway;

        @SerializedName("external_integration_parameters")
        public String externalIntegrationParameters;

        @SerializedName("arc_product_group")
        public Boolean arcProductGroup;

        /**
         * Same flat three-button layout as the login settings, but here the groups are only
         * stored; no method in this class turns them into button objects.
         */
        @SerializedName("app_dynamic_menu_buttons1_name")
        public String app_dynamic_menu_buttons1_name;
        @SerializedName("app_dynamic_menu_buttons1_link")
        public String app_dynamic_menu_buttons1_link;
        @SerializedName("app_dynamic_menu_buttons1_icon")
        public String app_dynamic_menu_buttons1_icon;

        @SerializedName("app_dynamic_menu_buttons2_name")
        public String app_dynamic_menu_buttons2_name;
        @SerializedName("app_dynamic_menu_buttons2_link")
        public String app_dynamic_menu_buttons2_link;
        @SerializedName("app_dynamic_menu_buttons2_icon")
        public String app_dynamic_menu_buttons2_icon;

        @SerializedName("app_dynamic_menu_buttons3_name")
        public String app_dynamic_menu_buttons3_name;
        @SerializedName("app_dynamic_menu_buttons3_link")
        public String app_dynamic_menu_buttons3_link;
        @SerializedName("app_dynamic_menu_buttons3_icon")
        public String app_dynamic_menu_buttons3_icon;

        @SerializedName("alarm_second_shake")
        public Boolean alarmSecondShake; //whether to raise the alert from a second shake
        @SerializedName("shake_strength")
        public Integer shakeStrength;

        // non-movement alarm
        @SerializedName("non_movement_minutes")
        public Integer nonMovementMinutes;

        @SerializedName("non_movement_sensitivity")
        public Integer nonMovementSensitivity;

        // mandown alarm
        @SerializedName("mandown_sensitivity")
        public Integer mandownSensitivity;

        @SerializedName("falling_seconds")
        public Float fallingSeconds;

        @SerializedName("falling_sensitivity")
        public Long fallingSensitivity;

        @SerializedName("vibration_in_tracking")
        public Boolean vibrationInTracking;

        @SerializedName("vibration_in_alert")
        public Boolean vibrationInAlert;

        /**
         * Keys here are snake case, while the login settings read camel-case tracking level keys;
         * changing one mapping does not change the other.
         */
        @SerializedName("tracking_level_low")
        public int trackingLevelLow;

        @SerializedName("tracking_level_medium")
        public int trackingLevelMedium;

        @SerializedName("tracking_level_high")
        public int trackingLevelHigh;

        @SerializedName("enable_checkins")
        public boolean enableCheckins;

        @SerializedName("enable_document_wallet")
        public boolean enableDocumentWallet;

        @SerializedName("enable_inreach")
        public boolean enableInreach;

        @SerializedName("enable_evidences")
        public boolean enable_evidences;

        @SerializedName("evidences_button_name")
        public String evidences_button_name;

        @SerializedName("evidences_button_icon")
        public String evidences_button_icon;

        @SerializedName("evidences_video_duration")
        public Integer evidences_video_duration;

        @SerializedName("custom_app_industry")
        public String customAppIndustry;

        @SerializedName("custom_app_organisation_size")
        public String customAppOrganisationSize;

        @SerializedName("logo")
        public String custom_app_logo;

        @SerializedName("nav_bg_color")
        public String navBgColor;

        @SerializedName("nav_font_color")
        public String customAppFontColor;

        /**
         * Holds structured extra form fields; the only group mapped is the vehicle info list.
         */
        @SerializedName("additional_fields")
        public AdditionalFields additionalFields;

        /**
         * An Integer rather than a boolean: it is null when absent, and any number the server
         * sends is kept as it is.
         */
        @SerializedName("hide_registration_page")
        public Integer hideRegistrationPage;

        @SerializedName("terms_url")
        public String termsUrl;

        @SerializedName("privacy_url")
        public String privacyUrl;

        @SerializedName("top_countries")
        public List<String> topCountries;

        @SerializedName("top_countries_codes")
        public List<String> topCountriesCodes;

        /**
         * The hair colour, eye colour, build and height option lists arrive grouped in one object
         * rather than as top-level keys.
         */
        @SerializedName("userProfileLists")
        public ProfileList profileList;

        @SerializedName("registration_restricted_domains")
        public List<String> registrationRestrictedDomains;

        /**
         * Lists every mapped field except enableInreach and registrationRestrictedDomains. Nested
         * objects print through their own toString.
         */
        @Override
        public String toString() {
            return "SettingsData{" +
                    "language=" + language +
                    ", supportUrl='" + supportUrl + '\'' +
                    ", mobileAppFeatures='" + mobileAppFeatures + '\'' +
                    ", externalIntegrationGateway='" + externalIntegrationGateway + '\'' +
                    ", externalIntegrationParameters=" + externalIntegrationParameters +
                    ", arcProductGroup=" + arcProductGroup +
                    ", app_dynamic_menu_buttons1_name='" + app_dynamic_menu_buttons1_name + '\'' +
                    ", app_dynamic_menu_buttons1_link='" + app_dynamic_menu_buttons1_link + '\'' +
                    ", app_dynamic_menu_buttons1_icon='" + app_dynamic_menu_buttons1_icon + '\'' +
                    ", app_dynamic_menu_buttons2_name='" + app_dynamic_menu_buttons2_name + '\'' +
                    ", app_dynamic_menu_buttons2_link='" + app_dynamic_menu_buttons2_link + '\'' +
                    ", app_dynamic_menu_buttons2_icon='" + app_dynamic_menu_buttons2_icon + '\'' +
                    ", app_dynamic_menu_buttons3_name='" + app_dynamic_menu_buttons3_name + '\'' +
                    ", app_dynamic_menu_buttons3_link='" + app_dynamic_menu_buttons3_link + '\'' +
                    ", app_dynamic_menu_buttons3_icon='" + app_dynamic_menu_buttons3_icon + '\'' +
                    ", alarmSecondShake=" + alarmSecondShake +
                    ", shakeStrength=" + shakeStrength +
                    ", nonMovementMinutes=" + nonMovementMinutes +
                    ", nonMovementSensitivity=" + nonMovementSensitivity +
                    ", mandownSensitivity=" + mandownSensitivity +
                    ", fallingSeconds=" + fallingSeconds +
                    ", fallingSensitivity=" + fallingSensitivity +
                    ", vibrationInTracking=" + vibrationInTracking +
                    ", vibrationInAlert=" + vibrationInAlert +
                    ", trackingLevelLow=" + trackingLevelLow +
                    ", trackingLevelMedium=" + trackingLevelMedium +
                    ", trackingLevelHigh=" + trackingLevelHigh +
                    ", enableCheckins=" + enableCheckins +
                    ", enableDocumentWallet=" + enableDocumentWallet +
                    ", enable_evidences=" + enable_evidences +
                    ", evidences_button_name='" + evidences_button_name + '\'' +
                    ", evidences_button_icon='" + evidences_button_icon + '\'' +
                    ", evidences_video_duration=" + evidences_video_duration +
                    ", customAppIndustry='" + customAppIndustry + '\'' +
                    ", customAppOrganisationSize='" + customAppOrganisationSize + '\'' +
                    ", custom_app_logo='" + custom_app_logo + '\'' +
                    ", navBgColor='" + navBgColor + '\'' +
                    ", customAppFontColor='" + customAppFontColor + '\'' +
                    ", additionalFields=" + additionalFields +
                    ", hideRegistrationPage=" + hideRegistrationPage +
                    ", termsUrl='" + termsUrl + '\'' +
                    ", privacyUrl='" + privacyUrl + '\'' +
                    ", topCountries=" + topCountries +
                    ", topCountriesCodes=" + topCountriesCodes +
                    ", profileList=" + profileList +
                    '}';
        }
    }


    /**
     * Each list holds the entries sent for one profile attribute and is null when its key is
     * absent.
     */
    public class ProfileList {

        @SerializedName("hair_color")
        public List<String> hairColor;

        @SerializedName("eye_color")
        public List<String> eyeColor;

        @SerializedName("build")
        public List<String> build;

        @SerializedName("height")
        public List<String> height;

        @Override
        public String toString() {
            return "ProfileList{" +
                    "hairColor=" + hairColor +
                    ", eyeColor=" + eyeColor +
                    ", build=" + build +
                    ", height=" + height +
                    '}';
        }
    }

    public class AdditionalFields {

        /**
         * Gson reads this from the JSON key "Vehicle Info", space included. The field can be
         * renamed freely as long as the annotation keeps that key.
         */
        @SerializedName("Vehicle Info")
        public List<VehicleInfo> vehilcleInfo;

        /**
         * Describes one extra field. Every scalar attribute, including order_number, arrives as a
         * string, and values is a list of strings.
         */
        public class VehicleInfo {

            @SerializedName("order_number")
            public String orderNumber;

            @SerializedName("group_name")
            public String groupName;

            @SerializedName("type")
            public String type;

            @SerializedName("name")
            public String name;

            @SerializedName("values")
            public List<String> values;

        }
    }
}
