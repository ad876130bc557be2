package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Aggregates all data returned by login OAuth service
 */
public class OAuthData {

    //region Attributes
    @SerializedName("result")
    private String mResult;

    /**
     * Kept as a primitive int, so a missing "result_code" reads as zero and cannot be told apart
     * from a real zero code.
     */
    @SerializedName("result_code")
    private int mResultCode;

    @SerializedName("result_message")
    private String mResultMessage;

    @SerializedName("userdetails")
    private OAuthUserDetails mOAuthUserDetails;

    /**
     * A missing "inside_footprint" key leaves this at zero, as with every primitive int in this
     * class.
     */
    @SerializedName("inside_footprint")
    private int mInsideFootPrint;

    @SerializedName("autologin_link")
    private String mAutoLoginLink;

    /**
     * The three tracking levels are primitive ints; any that the response leaves out read as zero.
     */
    @SerializedName("trackingLevelLow")
    private int mTrackingLevelLow;

    @SerializedName("trackingLevelMedium")
    private int mTrackingLevelMedium;

    @SerializedName("trackingLevelHigh")
    private int mTrackingLevelHigh;

    @SerializedName("econtacts")
    private List<OAuthEcontacts> mOAuthEcontacts;

    /**
     * The JSON key is spelled "app_dinamic_menu_buttons"; the spelling must match the payload, so
     * do not correct it here.
     */
    @SerializedName("app_dinamic_menu_buttons")
    private List<OAuthAppDynamicMenuButton> mOAuthAppDynamicMenuButtons;

    /**
     * The JSON key is "checkinHistoryUrl" while the field and accessors say "Checking"; only the
     * serialized name decides the mapping.
     */
    @SerializedName("checkinHistoryUrl")
    private String mCheckingHistoryUrl;

    @SerializedName("walletHistoryUrl")
    private String mWalletHistoryUrl;

    @SerializedName("evidences")
    private OAuthEvidences mEvidences;

    @SerializedName("mobileSettingsDefaults")
    private OAuthMobileSettingsDefault mMobileSettingsDefaults;

    @SerializedName("mobileSettings")
    private OAuthMobileSettings mMobileSettings;

    /**
     * A boxed Long, so an absent duration stays null rather than zero; callers must check for null
     * before unboxing.
     */
    @SerializedName("unmonitored_duration")
    private Long mUnmonitoredDuration;

    /**
     * Kept boxed so that absence can be told apart; read it through getInReachEnabled, which
     * treats null like zero.
     */
    @SerializedName("enable_inreach")
    private Integer mEnableInreach;
    //endregion

    //region Getters / Setters
    /**
     * Gets {@link #mResult}
     * @return
     */
    public String getResult() {
        return mResult;
    }

    /**
     * Gets {@link #mResultCode}
     * @return
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * Sets {@link #mResult}
     * @param result
     */
    public void setResult(String result) {
        mResult = result;
    }

    /**
     * Gets {@link #mResultMessage}
     * @return
     */
    public String getResultMessage() {
        return mResultMessage;
    }

    /**
     * Sets {@link #mResultMessage}
     * @param resultMessage
     */
    public void setResultMessage(String resultMessage) {
        mResultMessage = resultMessage;
    }

    /**
     * Gets {@link #mOAuthUserDetails}
     * @return
     */
    public OAuthUserDetails getOAuthUserDetails() {
        return mOAuthUserDetails;
    }

    /**
     * Sets {@link #mOAuthUserDetails}
     * @param OAuthUserDetails
     */
    public void setOAuthUserDetails(OAuthUserDetails OAuthUserDetails) {
        mOAuthUserDetails = OAuthUserDetails;
    }

    /**
     * Gets {@link #mInsideFootPrint}
     * @return
     */
    public int getInsideFootPrint() {
        return mInsideFootPrint;
    }

    /**
     * Sets {@link #mInsideFootPrint}
     * @param insideFootPrint
     */
    public void setInsideFootPrint(int insideFootPrint) {
        mInsideFootPrint = insideFootPrint;
    }

    /**
     * Gets {@link #mAutoLoginLink}
     * @return
     */
    public String getAutoLoginLink() {
        return mAutoLoginLink;
    }

    /**
     * Sets {@link #mAutoLoginLink}
     * @param autoLoginLink
     */
    public void setAutoLoginLink(String autoLoginLink) {
        mAutoLoginLink = autoLoginLink;
    }

    /**
     * Gets {@link #mTrackingLevelLow}
     * @return
     */
    public int getTrackingLevelLow() {
        return mTrackingLevelLow;
    }

    /**
     * Sets {@link #mTrackingLevelLow}
     * @param trackingLevelLow
     */
    public void setTrackingLevelLow(int trackingLevelLow) {
        mTrackingLevelLow = trackingLevelLow;
    }

    /**
     * Gets {@link #mTrackingLevelMedium}
     * @return
     */
    public int getTrackingLevelMedium() {
        return mTrackingLevelMedium;
    }

    /**
     * Sets {@link #mTrackingLevelMedium}
     * @param trackingLevelMedium
     */
    public void setTrackingLevelMedium(int trackingLevelMedium) {
        mTrackingLevelMedium = trackingLevelMedium;
    }

    /**
     * Gets {@link #mOAuthEcontacts}
     * @return
     */
    public List<OAuthEcontacts> getOAuthEcontacts() {
        return mOAuthEcontacts;
    }

    /**
     * Sets {@link #mOAuthEcontacts}
     * @param OAuthEcontacts
     */
    public void setOAuthEcontacts(List<OAuthEcontacts> OAuthEcontacts) {
        mOAuthEcontacts = OAuthEcontacts;
    }

    /**
     * Gets {@link #mTrackingLevelHigh}
     * @return
     */
    public int getTrackingLevelHigh() {
        return mTrackingLevelHigh;
    }

    /**
     * Sets {@link #mTrackingLevelHigh}
     * @param trackingLevelHigh
     */
    public void setTrackingLevelHigh(int trackingLevelHigh) {
        mTrackingLevelHigh = trackingLevelHigh;
    }

    /**
     * Gets {@link #mOAuthAppDynamicMenuButtons}
     * @return
     */
    public List<OAuthAppDynamicMenuButton> getOAuthAppDynamicMenuButtons() {
        return mOAuthAppDynamicMenuButtons;
    }

    /**
     * Sets {@link #mOAuthAppDynamicMenuButtons}
     * @param OAuthAppDynamicMenuButtons
     */
    public void setOAuthAppDynamicMenuButtons(List<OAuthAppDynamicMenuButton> OAuthAppDynamicMenuButtons) {
        mOAuthAppDynamicMenuButtons = OAuthAppDynamicMenuButtons;
    }

    /**
     * Gets {@link #mCheckingHistoryUrl}
     * @return
     */
    public String getCheckingHistoryUrl() {
        return mCheckingHistoryUrl;
    }

    /**
     * Sets {@link #mCheckingHistoryUrl}
     * @param checkingHistoryUrl
     */
    public void setCheckingHistoryUrl(String checkingHistoryUrl) {
        mCheckingHistoryUrl = checkingHistoryUrl;
    }

    /**
     * Gets {@link #mWalletHistoryUrl}
     * @return
     */
    public String getWalletHistoryUrl() {
        return mWalletHistoryUrl;
    }

    /**
     * Sets {@link #mWalletHistoryUrl}
     * @param walletHistoryUrl
     */
    public void setWalletHistoryUrl(String walletHistoryUrl) {
        mWalletHistoryUrl = walletHistoryUrl;
    }

    /**
     * Gets {@link #mEvidences}
     * @return
     */
    public OAuthEvidences getEvidences() {
        return mEvidences;
    }

    /**
     * Sets {@link #mEvidences}
     * @param evidences
     */
    public void setEvidences(OAuthEvidences evidences) {
        mEvidences = evidences;
    }

    /**
     * Gets {@link #mMobileSettingsDefaults}
     * @return
     */
    public OAuthMobileSettingsDefault getMobileSettingsDefaults() {
        return mMobileSettingsDefaults;
    }

    /**
     * Sets {@link #mMobileSettingsDefaults}
     * @param mobileSettingsDefaults
     */
    public void setMobileSettingsDefaults(OAuthMobileSettingsDefault mobileSettingsDefaults) {
        mMobileSettingsDefaults = mobileSettingsDefaults;
    }

    /**
     * Gets {@link #mMobileSettings}
     * @return
     */
    public OAuthMobileSettings getMobileSettings() {
        return mMobileSettings;
    }

    /**
     * Sets {@link #mMobileSettings}
     * @param mobileSettings
     */
    public void setMobileSettings(OAuthMobileSettings mobileSettings) {
        mMobileSettings = mobileSettings;
    }

    /**
     * Gets {@link #mUnmonitoredDuration}
     * @return
     */
    public Long getUnmonitoredDuration() {
        return mUnmonitoredDuration;
    }

    /**
     * Tells whether {@link #mEnableInreach} is set and non-zero
     * @return
     */
    public boolean getInReachEnabled() {
        // Null and zero both mean disabled; any other value, including a negative one, counts as
        // enabled.
        return mEnableInreach != null && mEnableInreach != 0;
    }
    //endregion

    /**
     * Returns string representation of OAuthData's instance
     * @return
     */
    @Override
    public String toString() {
        // The printed form leaves out the result code, unmonitored duration and in-reach flag, and
        // it includes the nested user details through their own toString.
        return "OAuthData{" +
                "mResult='" + mResult + '\'' +
                ", mResultMessage='" + mResultMessage + '\'' +
                ", mOAuthUserDetails=" + mOAuthUserDetails +
                ", mOAuthEcontacts=" + mOAuthEcontacts +
                ", mInsideFootPrint=" + mInsideFootPrint +
                ", mAutoLoginLink='" + mAutoLoginLink + '\'' +
                ", mTrackingLevelLow=" + mTrackingLevelLow +
                ", mTrackingLevelMedium=" + mTrackingLevelMedium +
                ", mTrackingLevelHigh=" + mTrackingLevelHigh +
                ", mOAuthAppDynamicMenuButtons=" + mOAuthAppDynamicMenuButtons +
                ", mCheckingHistoryUrl='" + mCheckingHistoryUrl + '\'' +
                ", mWalletHistoryUrl='" + mWalletHistoryUrl + '\'' +
                ", mEvidences=" + mEvidences +
                ", mMobileSettingsDefaults=" + mMobileSettingsDefaults +
                ", mMobileSettings=" + mMobileSettings +
                '}';
    }
}
