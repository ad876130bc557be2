/*
 * The login reply, extending the shared JSON response with an auth token from the authToken key
 * and the user record under data.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

public class LoginResponse extends DefaultJsonResponse {

    @SerializedName("authToken")
    private String mAuthToken;

    /**
     * Token type, expiry, scope and refresh token carry no SerializedName and are read only by
     * toString here.
     */
    private String mTokenType;

    private long mExpiresIn;

    private String mScope;

    private String mRefreshToken;

    @SerializedName("data")
    private LoginData mData;

    public String getAuthToken() {
        return mAuthToken;
    }

    /**
     * Returns null when the reply has no data key.
     */
    public LoginData getLoginData() {
        return mData;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "mAuthToken='" + mAuthToken + '\'' +
                ", mTokenType='" + mTokenType + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mScope='" + mScope + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mData=" + mData +
                '}';
    }
}
