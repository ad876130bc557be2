/*
 * Holds the app settings that Gson maps from the "data" object into SettingsData, then turns part
 * of them into ready-to-use UI values. After parsing, preprocessSettings must be called before
 * getDynamicButtons or evidences_drawable are read. It gathers up to three menu buttons from the
 * flat numbered fields. When evidences are enabled, it also loads the evidences button icon and
 * resolves its label through the shared Session.context. Until that call the derived fields stay
 * null.
 */
package com.mm.neopanicguard.neopg.objects.login;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.ReportCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * This object will contain the latest settings for the
 * app.
 *
 */

public class SettingsResponse extends  DefaultJsonResponse {

    /**
     * Filled by Gson from the "data" key; null if the response has no such key.
     */
    @SerializedName("data")
    private SettingsData mAuthData;

    public SettingsResponse() {
        super();
    }

    public SettingsData getData() {
        return mAuthData;
    }

    /**
     * A static nested class, so Gson can build it without an outer instance. Boxed fields stay
     * null when their key is absent, while primitive fields such as heartbeat_enabled,
     * enable_evidences or alert_trial_hours fall back to false or 0.
     */
    public static class SettingsData {
        @SerializedName("language")
        public Long language;

        @SerializedName("support_website")
        public String supportUrl;

        /**
         * The three numbered button groups arrive as flat JSON keys. preprocessSettings turns each
         * group into one OAuthAppDynamicMenuButton, depending only on whether that group's link is
         * set.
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

        @SerializedName("enable_inreach")
        public Boolean inreachEnabled;

        @SerializedName("enable_flic")
        public Boolean flicEnabled;

        @SerializedName("flic_app_id")
        public String flicAppId;
        @SerializedName("flic_app_secret")
        public String flicAppSecret;

        @SerializedName("mobile_app_features")
        public String custom_app_features;


        @SerializedName("alarm_second_shake")
        public Boolean alarmSecondShake; //whether to raise the alert from a second shake
        @SerializedName("shake_strength")
        public Integer shakeStrength;

        // mandown alarm
        @SerializedName("mandown_sensitivity")
        public Integer mandownSensitivity;

        @SerializedName("falling_seconds")
        public Float fallingSeconds;

        @SerializedName("falling_sensitivity")
        public Long fallingSensitivity;

        @SerializedName("hearbeat_enabled")
        public boolean heartbeat_enabled;

        @SerializedName("pulse_enabled")
        public boolean pulse_enabled;

        @SerializedName("app_pin")
        public String appPin;

        @SerializedName("app_duress_pin")
        public String appDuress;

        @SerializedName("evidences_video_duration")
        public Integer evidences_video_duration;

        @SerializedName("vibration_in_tracking")
        public Boolean vibrationInTracking;

        @SerializedName("vibration_in_alert")
        public Boolean vibrationInAlert;

        @SerializedName("report_categories")
        public List<ReportCategory> report_categories;

        @SerializedName("enable_evidences")
        public boolean enable_evidences;

        @SerializedName("evidences_button_name")
        public String evidences_button_name;
        @SerializedName("evidences_button_icon")
        public String evidences_button_icon;

	    @SerializedName("nav_bg_color")
	    public String custom_app_top_bar_bg_color;
        @SerializedName("nav_font_color")
        public String custom_app_font_color;
	    @SerializedName("logo")
	    public String custom_app_logo;


        /**
         * Marked transient, so Gson neither reads nor writes it; only preprocessSettings sets it,
         * from evidences_button_icon.
         */
        public transient Drawable evidences_drawable;
        @SerializedName("inside_footprint")
        public boolean inside_footprint;
        @SerializedName("alert_trial_hours")
        public long alert_trial_hours;

        /**
         * Derived by preprocessSettings; null before that call and whenever no button has a link.
         */
        List<OAuthAppDynamicMenuButton> mDynamicButtons;

        /**
         * These tracking level keys are camel case, while the registration settings response reads
         * snake-case keys for the same values, so the two mappings must be changed separately.
         */
        @SerializedName("trackingLevelLow")
        public int tracking_level_low;

        @SerializedName("trackingLevelMedium")
        public int tracking_level_medium;

        @SerializedName("trackingLevelHigh")
        public int tracking_level_high;

        @SerializedName("top_countries")
        public List<String> top_countries;

        /**
         * Derives values from the parsed fields and reads resources through Session.context, so
         * that context must be set before this runs.
         */
        public void preprocessSettings() {

            List<OAuthAppDynamicMenuButton> dynamicButtons = new ArrayList<OAuthAppDynamicMenuButton>();

            // Only the link decides whether a button exists, and its name and icon are passed on
            // as they are, possibly null. Order is kept and gaps close up: with links only on
            // buttons 1 and 3, the list holds two entries, 1 then 3.
            if (app_dynamic_menu_buttons1_link != null) {
                dynamicButtons.add(new OAuthAppDynamicMenuButton(app_dynamic_menu_buttons1_name, app_dynamic_menu_buttons1_link, app_dynamic_menu_buttons1_icon));
            }

            if (app_dynamic_menu_buttons2_link != null) {
                dynamicButtons.add(new OAuthAppDynamicMenuButton(app_dynamic_menu_buttons2_name, app_dynamic_menu_buttons2_link, app_dynamic_menu_buttons2_icon));
            }

            if (app_dynamic_menu_buttons3_link != null) {
                dynamicButtons.add(new OAuthAppDynamicMenuButton(app_dynamic_menu_buttons3_name, app_dynamic_menu_buttons3_link, app_dynamic_menu_buttons3_icon));
            }

            // An empty list is stored as null, so callers of getDynamicButtons must test for null
            // rather than for emptiness.
            mDynamicButtons = dynamicButtons.size() > 0 ? dynamicButtons : null;

            if (enable_evidences) { // retrieve drawable and button text
                // The home menu icon's intrinsic height is used as both width and height, so the
                // downloaded icon is sized to match that built-in menu icon.
                int iconSize = Session.context.getResources().getDrawable(R.drawable.ic_menu_home).getIntrinsicHeight();

                if (evidences_button_icon != null) {
                    evidences_drawable = Session.drawableFromUrl(
                            Session.context.getApplicationContext(),
                            evidences_button_icon,
                            iconSize, iconSize);
                }

                // The server value is first treated as a string resource name. getIdentifier
                // returns 0 when no such resource exists, and a null name skips the lookup
                // entirely.
                int evidencesButtonTextID = evidences_button_name == null ? 0 : Session.context.getResources().getIdentifier(evidences_button_name, "string", Session.context.getPackageName());

                // On a match the resource name is replaced by its localized text; otherwise the
                // server's text is kept as the label.
                if (evidencesButtonTextID != 0) {
                    evidences_button_name = Session.context.getString(evidencesButtonTextID);
                }
            }
        }

        public List<OAuthAppDynamicMenuButton> getDynamicButtons() {
            return mDynamicButtons;
        }
    }
}
