/*
 * Maps the server's reply to a registration request: the new user's id and an
 * updateUserProfileHash, plus the status fields inherited from DefaultJsonResponse.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

import java.util.Arrays;

public class RegistrationUserResponse extends DefaultJsonResponse {

    @SerializedName("id")
    public int id;

    @SerializedName("updateUserProfileHash")
    public String updateUserProfileHash;

    /**
     * Omits id; success, url, message and error come from the parent class.
     */
    @Override
    public String toString() {
        return "RegistrationUserResponse{" +
                "updateUserProfileHash='" + updateUserProfileHash + '\'' +
                ", success=" + success +
                ", url='" + url + '\'' +
                ", message='" + message + '\'' +
                ", error=" + Arrays.toString(error) +
                '}';
    }
}
