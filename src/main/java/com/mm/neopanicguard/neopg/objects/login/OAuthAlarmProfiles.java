/*
 * The three alarm profiles, personal, stealth and deterrent, each read from the JSON key of that
 * name and replaceable through its setter.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

public class OAuthAlarmProfiles {

    /**
     * Each profile stays null when its key is absent, so callers must check what the getter
     * returns before using it.
     */
    @SerializedName("personal")
    private OAuthAlarmProfile mPersonalAlarmProfile;

    @SerializedName("stealth")
    private OAuthAlarmProfile mStealthAlarmProfile;

    @SerializedName("deterrent")
    private OAuthAlarmProfile mDeterrentAlarmProfile;

    public OAuthAlarmProfile getPersonalAlarmProfile() {
        return mPersonalAlarmProfile;
    }

    public OAuthAlarmProfile getStealthAlarmProfile() {
        return mStealthAlarmProfile;
    }

    public OAuthAlarmProfile getDeterrentAlarmProfile() {
        return mDeterrentAlarmProfile;
    }

    public void setPersonalAlarmProfile(OAuthAlarmProfile mPersonalAlarmProfile) {
        this.mPersonalAlarmProfile = mPersonalAlarmProfile;
    }

    public void setStealthAlarmProfile(OAuthAlarmProfile mStealthAlarmProfile) {
        this.mStealthAlarmProfile = mStealthAlarmProfile;
    }

    public void setDeterrentAlarmProfile(OAuthAlarmProfile mDeterrentAlarmProfile) {
        this.mDeterrentAlarmProfile = mDeterrentAlarmProfile;
    }

    /**
     * Nests each profile's own toString, printing null for a missing one, so only shake values
     * appear for present profiles.
     */
    @Override
    public String toString() {
        return "OAuthAlarmProfiles{" +
                "mPersonalAlarmProfile=" + mPersonalAlarmProfile +
                ", mStealthAlarmProfile=" + mStealthAlarmProfile +
                ", mDeterrentAlarmProfile=" + mDeterrentAlarmProfile +
                '}';
    }
}
