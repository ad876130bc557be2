package com.mm.neopanicguard.neopg.objects.login;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the "evidences" settings from login together with a locally attached Drawable.
 */
public class OAuthEvidences {

    //region Attributes
    @SerializedName("enabled")
    private int mEnabled;

    @SerializedName("buttonName")
    private String mButtonName;

    @SerializedName("buttonIconUrl")
    private String mButtonIconUrl;

    /**
     * Primitive int, so a missing "videoDuration" key reads as zero.
     */
    @SerializedName("videoDuration")
    private int mVideoDuration;

    /**
     * Marked transient so Gson neither reads nor writes it; it starts null after parsing and must
     * be set by the app.
     */
    private transient Drawable mDrawable;
    //endregion

    //region Getters / Setters
    /**
     * Gets {@link #mEnabled}
     * @return
     */
    public int getEnabled() {
        return mEnabled;
    }

    /**
     * Gets {@link #mButtonName}
     * @return
     */
    public String getButtonName() {
        return mButtonName;
    }

    /**
     * Gets {@link #mButtonIconUrl}
     * @return
     */
    public String getButtonIconUrl() {
        return mButtonIconUrl;
    }

    /**
     * Gets {@link #mVideoDuration}
     * @return
     */
    public int getVideoDuration() {
        return mVideoDuration;
    }

    /**
     * Sets {@link #mEnabled}
     * @param enabled
     */
    public void setEnabled(int enabled) {
        mEnabled = enabled;
    }

    /**
     * Sets {@link #mButtonName}
     * @param buttonName
     */
    public void setButtonName(String buttonName) {
        mButtonName = buttonName;
    }

    /**
     * Sets {@link #mButtonIconUrl}
     * @param buttonIconUrl
     */
    public void setButtonIconUrl(String buttonIconUrl) {
        mButtonIconUrl = buttonIconUrl;
    }

    /**
     * Sets {@link #mVideoDuration}
     * @param videoDuration
     */
    public void setVideoDuration(int videoDuration) {
        mVideoDuration = videoDuration;
    }

    /**
     * Gets {@link #mDrawable}
     * @return
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Sets {@link #mDrawable}
     * @param drawable
     */
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }
    //endregion

    /**
     * Returns string representation of OAuthEvidences instance
     * @return
     */
    @Override
    public String toString() {
        // The Drawable is left out of the printed form.
        return "OAuthEvidences{" +
                "mEnabled=" + mEnabled +
                ", mButtonName='" + mButtonName + '\'' +
                ", mButtonIconUrl='" + mButtonIconUrl + '\'' +
                ", mVideoDuration=" + mVideoDuration +
                '}';
    }
}
