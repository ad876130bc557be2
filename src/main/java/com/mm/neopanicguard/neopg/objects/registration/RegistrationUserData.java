/*
 * Turns a UserData instance into the form fields of a registration request, keyed in the data[...]
 * pattern inside a multi-value map. Besides copying the user's details, it reverses the
 * date-of-birth parts and adds a hash: the MD5 hex of the stored salt followed by the email. id
 * and the salt can be set at any time, and each multiValueMap call reads the salt as it is then.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import com.mm.neopanicguard.neopg.registration.UserData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class RegistrationUserData {

    private int id;
    /**
     * Prefix of the hashed string; setUpdateUserProfileHash replaces it, and the next
     * multiValueMap call uses the new value.
     */
    private String updateUserProfileHash = "YOUR_PROFILE_HASH_SALT";

    private UserData userData;

    public RegistrationUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Expects a date of birth with at least three "/"-separated parts; fewer makes dates[2] throw
     * ArrayIndexOutOfBoundsException. Parts are sent in reverse order: "15/04/1990" gives
     * dob[0]=1990, dob[1]=04, dob[2]=15.
     */
    public MultiValueMap multiValueMap() {
        final String[] dates;
        dates = userData.getDateOfBirth().split("/");

        return new LinkedMultiValueMap() {{
            add("data[firstname]", userData.getFirstName());
            add("data[lastname]", userData.getLastName());
            // A plus sign is prefixed to the stored code, so 44 is sent as "+44".
            add("data[mobile_country_code]", "+" + userData.getCode());
            add("data[mobile_number]", userData.getPhone());
            add("data[dob][0]", dates[2]);
            add("data[dob][1]",dates[1]);
            add("data[dob][2]", dates[0]);
            add("data[email]", userData.getEmail());
            add("data[password]", userData.getPassword());
            // The same password fills both password and password2.
            add("data[password2]", userData.getPassword());

            add("data[agree_to_terms]", String.valueOf(userData.isTermsAccepted()));
            add("data[hash]", convertToMD5(updateUserProfileHash+userData.getEmail()));
        }};
    }

    private String convertToMD5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Each byte is masked to 0..255 and written with Integer.toHexString, which adds no
            // leading zero. For example, 0x0A becomes "a", so the result can be shorter than 32
            // characters.
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the trace is printed and the empty string below is sent as
            // the hash.
            e.printStackTrace();
        }
        return "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdateUserProfileHash() {
        return updateUserProfileHash;
    }

    public void setUpdateUserProfileHash(String updateUserProfileHash) {
        this.updateUserProfileHash = updateUserProfileHash;
    }

}
