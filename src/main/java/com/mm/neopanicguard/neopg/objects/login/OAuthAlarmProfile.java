/*
 * Shake and vibration settings for one alarm profile, read from JSON, with a getter and setter for
 * each value.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OAuthAlarmProfile {

    /**
     * Primitive, so a missing key leaves 0.
     */
    @SerializedName("alarmSecondShake")
    @Expose
    private int mAlarmSecondShake;

    @SerializedName("shakeStrength")
    @Expose
    private int mShakeStrength;

    /**
     * The key vibrationInTracking fills the heartbeat field and vibrationInAlert fills the pulse
     * field; both are boxed and start null, so a missing key stays distinct from 0.
     */
    @SerializedName("vibrationInTracking")
    @Expose
    private Integer mHeartbeatEnabled = null;

    @SerializedName("vibrationInAlert")
    @Expose
    private Integer mPulseEnabled = null;

    public int getAlarmSecondShake() {
        return mAlarmSecondShake;
    }

    public void setAlarmSecondShake(int mAlarmSecondShake) {
        this.mAlarmSecondShake = mAlarmSecondShake;
    }

    public int getShakeStrength() {
        return mShakeStrength;
    }

    public void setShakeStrength(int mShakeStrength) {
        this.mShakeStrength = mShakeStrength;
    }

    public Integer getHeartbeatEnabled() {
        return mHeartbeatEnabled;
    }

    public void setHeartbeatEnabled(Integer mHeartbeatEnabled) {
        this.mHeartbeatEnabled = mHeartbeatEnabled;
    }

    public Integer getPulseEnabled() {
        return mPulseEnabled;
    }

    public void setPulseEnabled(Integer mPulseEnabled) {
        this.mPulseEnabled = mPulseEnabled;
    }

    /**
     * Prints only the two shake values, each wrapped in quotes although they are ints.
     */
    @Override
    public String toString() {
        return "OAuthAlarmProfile{" +
                "mAlarmSecondShake='" + mAlarmSecondShake + '\'' +
                ", mShakeStrength='" + mShakeStrength + '\'' +
                '}';
    }
}
