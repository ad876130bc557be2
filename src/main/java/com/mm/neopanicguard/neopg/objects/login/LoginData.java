/*
 * The user record inside a login response, filled by Gson from the JSON key named on each field,
 * with getters and a few setters for profile values.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

public class LoginData {

    /**
     * Stays 0 when the id key is missing, since the field is a primitive.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("dob")
    private String mDob;

    @SerializedName("mobile_number")
    private String mMobileNumber;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("firstname")
    private String mFirstname;

    @SerializedName("lastname")
    private String mLastname;

    @SerializedName("sim_serial")
    private String mSimSerial;

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Boxed, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("prompt_password_update")
    public Integer passwordUpdate;

    @SerializedName("auto_login_link")
    public String auto_login_link;

    private String mResultMessage;

    public String getSimSerial() {
        return mSimSerial;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getDOB() {
        return mDob;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    /**
     * Prints only mResultMessage, so logging this object leaves out the name, contact and token
     * fields.
     */
    @Override
    public String toString() {
        return "LoginData{" +
                ", mResultMessage='" + mResultMessage + '\'' +
                '}';
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public void setLastname(String mLastname) {
        this.mLastname = mLastname;
    }

    public void setFirstname(String mFirstname) {
        this.mFirstname = mFirstname;
    }

    /**
     * Sets the same field that getMobileNumber returns and that the mobile_number key fills.
     */
    public void setMobile(String mobile) {
        mMobileNumber = mobile;
    }
}
