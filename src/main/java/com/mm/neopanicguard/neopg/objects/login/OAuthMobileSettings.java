package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

/**
 * The "mobileSettings" block; it has the same shape as OAuthMobileSettingsDefault, and OAuthData
 * holds one of each.
 */
public class OAuthMobileSettings {

    //region Attributes
    @SerializedName("alarmProfiles")
    private OAuthAlarmProfiles mOAuthAlarmProfiles;

    /**
     * Null when the response has no "manDown" object, so callers must check it before reading the
     * settings.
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
     * Returns String representation of OAuthMobileSettings instance
     * @return
     */
    @Override
    public String toString() {
        return "OAuthMobileSettings{" +
                "mOAuthAlarmProfiles=" + mOAuthAlarmProfiles +
                ", mOAuthManDown=" + mOAuthManDown +
                '}';
    }
}
