package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One emergency contact as the server lists it. phone is the full number, with its country code
 * in front or starting with "0".
 */
public class OneContactResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    /**
     * Ids of the groups the contact belongs to; they match OneGroupResponse.id.
     */
    @SerializedName("groups")
    public List<String> groups;

    /**
     * The group the contact is shown under. Set locally, never sent or read from the server.
     */
    public transient OneGroupResponse current;
}
