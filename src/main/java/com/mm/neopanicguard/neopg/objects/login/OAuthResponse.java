package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

/**
 * The top-level login token response; the app payload sits under "data" next to the usual OAuth
 * token fields.
 */
public class OAuthResponse {

    //region Attributes
    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("token_type")
    private String mTokenType;

    /**
     * Primitive long, so a missing "expires_in" reads as zero; the value is stored exactly as
     * received.
     */
    @SerializedName("expires_in")
    private long mExpiresIn;

    @SerializedName("scope")
    private String mScope;

    /**
     * Null when the server sends no refresh token.
     */
    @SerializedName("refresh_token")
    private String mRefreshToken;

    /**
     * Null when the response has no "data" object, so callers must check it before going further.
     */
    @SerializedName("data")
    private OAuthData mAuthData;
    //endregion

    //region Getters/Setters
    /**
     * Gets {@link #mAccessToken}
     * @return
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Gets {@link #mTokenType}
     * @return
     */
    public String getTokenType() {
        return mTokenType;
    }

    /**
     * Gets {@link #mExpiresIn}
     * @return
     */
    public long getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * Gets {@link #mScope}
     * @return
     */
    public String getScope() {
        return mScope;
    }

    /**
     * Gets {@link #mRefreshToken}
     * @return
     */
    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Gets {@link #mAuthData}
     * @return
     */
    public OAuthData getAuthData() {
        return mAuthData;
    }

    /**
     * Sets {@link #mAccessToken}
     * @param accessToken
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Sets {@link #mTokenType}
     * @param tokenType
     */
    public void setTokenType(String tokenType) {
        mTokenType = tokenType;
    }

    /**
     * Sets {@link #mExpiresIn}
     * @param expiresIn
     */
    public void setExpiresIn(long expiresIn) {
        mExpiresIn = expiresIn;
    }

    /**
     * Sets {@link #mScope}
     * @param scope
     */
    public void setScope(String scope) {
        mScope = scope;
    }

    /**
     * Sets {@link #mRefreshToken}
     * @param refreshToken
     */
    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    /**
     * Sets {@link #mAuthData}
     * @param authData
     */
    public void setAuthData(OAuthData authData) {
        mAuthData = authData;
    }
    //endregion

    /**
     * Returns string representation of OAuthResponse's instance
     * @return
     */
    @Override
    public String toString() {
        // The access token and refresh token are printed in full here, so logging this object
        // writes out both credentials.
        return "OAuthResponse{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mTokenType='" + mTokenType + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mScope='" + mScope + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mAuthData=" + mAuthData +
                '}';
    }
}
