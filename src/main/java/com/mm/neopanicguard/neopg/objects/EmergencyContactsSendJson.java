/*
 * Collects an emergency contact's fields and group ids and turns them into form fields for a
 * request body; id is not placed in the map.
 */
package com.mm.neopanicguard.neopg.objects;

import android.text.TextUtils;

import java.util.ArrayList;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class EmergencyContactsSendJson{

	public String mobile_country_code, mobile, email, id, name,  avatar;


	public ArrayList<String> groups = new ArrayList<String>();

    public MultiValueMap multiValueMap ( ) {
        return new LinkedMultiValueMap(){{
			// Group ids become one comma-joined value, e.g. ["3","7"] gives "3,7", and an empty
			// list gives "".
			add("group_id", TextUtils.join(",",  groups));
			add("name", name);
			add("email", email);
			add("mobile_number", mobile);
			add("mobile_country_code", mobile_country_code);
			// Avatar is added only when non-empty, so a blank avatar leaves the field out
			// entirely.
			if(avatar != null && avatar.length() > 0)
			{
				add("avatar", avatar);
			}
        }};
    }

}
