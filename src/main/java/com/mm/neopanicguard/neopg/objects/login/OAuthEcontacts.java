package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one entry of the "econtacts" list in the login data; every field stays a String as
 * received.
 */
public class OAuthEcontacts {

    //region Attributes
    @SerializedName("name")
    private String mName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("mobile")
    private String mMobile;

    @SerializedName("pin")
    private String mPin;

    /**
     * The JSON key is the British spelling "authorised"; the field uses the other spelling, and
     * only the serialized name controls binding.
     */
    @SerializedName("authorised")
    private String mAuthorized;

    @SerializedName("groupStatus")
    private String mGroupStatus;
    //endregion

    //region Getters / Setters
    /**
     * Gets {@link #mName}
     * @return
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets {@link #mName}
     * @param name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Gets {@link #mEmail}
     * @return
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * Sets {@link #mEmail}
     * @param email
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Gets {@link #mMobile}
     * @return
     */
    public String getMobile() {
        return mMobile;
    }

    /**
     * Sets {@link #mMobile}
     * @param mobile
     */
    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    /**
     * Gets {@link #mPin}
     * @return
     */
    public String getPin() {
        return mPin;
    }

    /**
     * Sets {@link #mPin}
     * @param pin
     */
    public void setPin(String pin) {
        mPin = pin;
    }

    /**
     * Gets {@link #mAuthorized}
     * @return
     */
    public String getAuthorized() {
        return mAuthorized;
    }

    /**
     * Sets {@link #mAuthorized}
     * @param authorized
     */
    public void setAuthorized(String authorized) {
        mAuthorized = authorized;
    }

    /**
     * Gets {@link #mGroupStatus}
     * @return
     */
    public String getGroupStatus() {
        return mGroupStatus;
    }

    /**
     * Sets {@link #mGroupStatus}
     * @param groupStatus
     */
    public void setGroupStatus(String groupStatus) {
        mGroupStatus = groupStatus;
    }
    //endregion

    /**
     * Returns string representation of OAuthEcontacts instance
     * @return
     */
    @Override
    public String toString() {
        // The PIN, email and mobile number all appear in this text, so anything that logs it
        // writes them out too.
        return "OAuthEcontacts{" +
                "mName='" + mName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mPin='" + mPin + '\'' +
                ", mAuthorized='" + mAuthorized + '\'' +
                ", mGroupStatus='" + mGroupStatus + '\'' +
                '}';
    }
}
