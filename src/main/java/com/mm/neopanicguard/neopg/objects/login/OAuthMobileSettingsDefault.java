package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

/**
 * The "mobileSettingsDefaults" block; it mirrors OAuthMobileSettings field for field, so the two
 * classes must change together.
 */
public class OAuthMobileSettingsDefault {

    //region Attributes
    @SerializedName("alarmProfiles")
    private OAuthAlarmProfiles mOAuthAlarmProfiles;

    /**
     * Null when the defaults carry no "manDown" object.
     */
    @SerializedName("manDown")
    private OAuthManDown mOAuthManDown;
    //endregion

    //region Getters/Setters
    /**
     * Gets {@link #mOAuthAlarmProfiles}
     * @return
     */
    public OAuthAlarmProfiles getOAuthAlarmProfiles() {
        return mOAuthAlarmProfiles;
    }

    /**
     * Gets {@link #mOAuthManDown}
     * @return
     */
    public OAuthManDown getOAuthManDown() {
        return mOAuthManDown;
    }

    /**
     * Sets {@link #mOAuthAlarmProfiles}
     * @param oAuthAlarmProfiles
     */
    public void setOAuthAlarmProfiles(OAuthAlarmProfiles oAuthAlarmProfiles) {
        mOAuthAlarmProfiles = oAuthAlarmProfiles;
    }

    /**
     * Sets {@link #mOAuthManDown}
     * @param OAuthManDown
     */
    public void setOAuthManDown(OAuthManDown OAuthManDown) {
        mOAuthManDown = OAuthManDown;
    }
    //endregion

    /**
     * Returns string representation of OAuthMobileSettingsDefault instance
     * @return
     */
    @Override
    public String toString() {
        return "OAuthMobileSettingsDefault{" +
                "mOAuthAlarmProfiles=" + mOAuthAlarmProfiles +
                ", mOAuthManDown=" + mOAuthManDown +
                '}';
    }
}
