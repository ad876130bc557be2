package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OAuthManDown {

    //region Attributes
    @SerializedName("mandownSensitivity")
    @Expose
    private int mMandownSensitivity;

    /**
     * Declared as a double, so fractional seconds from the JSON are kept.
     */
    @SerializedName("fallingSeconds")
    @Expose
    private double mFallingSeconds;

    /**
     * The field and key are both spelled "fallingSenstivity"; a corrected field name would no
     * longer bind unless the serialized name stays the same.
     */
    @SerializedName("fallingSenstivity")
    @Expose
    private int mFallingSenstivity;
    //endregion

    //region Getters / Setters
    /**
     * Gets {@link #mMandownSensitivity}
     * @return
     */
    public int getMandownSensitivity() {
        return mMandownSensitivity;
    }

    /**
     * Gets {@link #mFallingSeconds}
     * @return
     */
    public double getFallingSeconds() {
        return mFallingSeconds;
    }

    /**
     * Gets {@link #mFallingSenstivity}
     * @return
     */
    public int getFallingSenstivity() {
        return mFallingSenstivity;
    }

    /**
     * Sets {@link #mMandownSensitivity}
     * @param mandownSensitivity
     */
    public void setMandownSensitivity(int mandownSensitivity) {
        mMandownSensitivity = mandownSensitivity;
    }

    /**
     * Sets {@link #mFallingSeconds}
     * @param fallingSeconds
     */
    public void setFallingSeconds(double fallingSeconds) {
        mFallingSeconds = fallingSeconds;
    }

    /**
     * Sets {@link #mFallingSenstivity}
     * @param fallingSenstivity
     */
    public void setFallingSenstivity(int fallingSenstivity) {
        mFallingSenstivity = fallingSenstivity;
    }
    //endregion

    /**
     * Returns string representation of OAuthManDown's instance
     * @return
     */
    @Override
    public String toString() {
        // Numbers are printed inside quotes here, unlike the other toString methods in this
        // package.
        return "OAuthManDown{" +
                "mMandownSensitivity='" + mMandownSensitivity + '\'' +
                ", mFallingSeconds='" + mFallingSeconds + '\'' +
                ", mFallingSenstivity='" + mFallingSenstivity + '\'' +
                '}';
    }
}
