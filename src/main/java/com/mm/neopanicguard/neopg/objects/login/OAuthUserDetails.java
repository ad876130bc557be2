/*
 * Holds the user profile that Gson fills from the "userdetails" object inside the login data that
 * OAuthData carries. Each field is bound to a JSON key by its @SerializedName annotation, so the
 * key, not the Java name, decides the match. Every field is a String, and there are no setters, so
 * values come only from deserialization. Some fields have getters. The rest can be read only
 * through toString, which prints every field.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

/**
 * Gson builds this class through its implicit no-argument constructor, so adding a constructor
 * that takes arguments changes how instances are created.
 */
public class OAuthUserDetails {

    //region Attributes
    @SerializedName("currentLatitude")
    private String currentLatitude;

    /**
     * Coordinates stay as text and are never parsed here. A JSON number such as 51.5 is read by
     * Gson's String adapter as "51.5", so callers must convert it themselves.
     */
    @SerializedName("currentLongitude")
    private String currentLongitude;

    /**
     * Count-like values are also kept as strings. A JSON 3 arrives as "3", and a key missing from
     * the response leaves the field null rather than "0".
     */
    @SerializedName("tokens_count")
    private String tokens_count;

    @SerializedName("alert_credits")
    private String alert_credits;

    @SerializedName("phone")
    private String phone;

    /**
     * The key is upper-case "DOB", and Gson matches keys case-sensitively, so a lower-case "dob"
     * in the JSON would leave this field null.
     */
    @SerializedName("DOB")
    private String DOB;

    @SerializedName("userid")
    private String userid;

    @SerializedName("type")
    private String type;

    @SerializedName("password")
    private String password;

    @SerializedName("info")
    private String info;

    @SerializedName("level")
    private String level;

    /**
     * This value is received only for display in toString. No getter exposes it.
     */
    @SerializedName("false_login_attempt_count")
    private String false_login_attempt_count;

    @SerializedName("arc_profile_language")
    private String arc_profile_language;

    @SerializedName("created")
    private String created;

    @SerializedName("facebook_auto_publish")
    private String facebook_auto_publish;

    @SerializedName("company_name")
    private String company_name;

    @SerializedName("register_mobile_url")
    private String register_mobile_url;

    @SerializedName("handset_stolen")
    private String handset_stolen;

    @SerializedName("parent_id")
    private String parent_id;

    @SerializedName("platform")
    private String platform;

    /**
     * Flag-like values such as this one are strings, not booleans. A JSON true becomes "true" and
     * a JSON 1 becomes "1", so any check on them must compare text.
     */
    @SerializedName("is_limited_version")
    private String is_limited_version;

    @SerializedName("temporary_password")
    private String temporary_password;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("regtime_discount_used")
    private String regtime_discount_used;

    @SerializedName("email")
    private String email;

    @SerializedName("profile_language")
    private String profile_language;

    @SerializedName("friends_count")
    private String friends_count;

    @SerializedName("mobileAutoLoginHash")
    private String mobileAutoLoginHash;

    @SerializedName("last_app_login")
    private String last_app_login;

    @SerializedName("mobile")
    private String mobile;

    /**
     * This is the one field whose Java name differs from its key: the JSON key "regist" fills
     * register_url. Renaming the field keeps the mapping, but editing the annotation breaks it.
     */
    @SerializedName("regist")
    private String register_url;

    @SerializedName("twitter_access_token")
    private String twitter_access_token;

    @SerializedName("twitter_access_token_secret")
    private String twitter_access_token_secret;

    @SerializedName("handset_stolen_notify_number")
    private String handset_stolen_notify_number;

    @SerializedName("trial_expired")
    private String trial_expired;

    @SerializedName("referral_user_id")
    private String referral_user_id;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("twitter_auto_publish")
    private String twitter_auto_publish;

    @SerializedName("regtime_discount")
    private String regtime_discount;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("id")
    private String id;

    @SerializedName("num_logins")
    private String num_logins;

    @SerializedName("registered_on")
    private String registered_on;

    @SerializedName("title")
    private String title;

    @SerializedName("sales_agent_user_id")
    private String sales_agent_user_id;

    @SerializedName("marketing_opt_in")
    private String marketing_opt_in;

    @SerializedName("logo")
    private String logo;

    @SerializedName("is_registered")
    private String is_registered;

    @SerializedName("geoip_code")
    private String geoip_code;

    @SerializedName("country_id")
    private String country_id;

    @SerializedName("arc_user_id")
    private String arc_user_id;

    @SerializedName("usertype")
    private String usertype;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("dialing_prefix")
    private String dialing_prefix;

    @SerializedName("enable_registration_reminder")
    private String enable_registration_reminder;

    @SerializedName("skip_payment")
    private String skip_payment;

    @SerializedName("medical_info")
    private String medical_info;

    /**
     * This is the only field with an m prefix. Its key is "simserial", and getSimSerial is the
     * only way it leaves the class apart from toString.
     */
    @SerializedName("simserial")
    private String mSimSerial;

    @SerializedName("notes")
    private String notes;

    @SerializedName("subscription_status")
    private String subscription_status;

    @SerializedName("invite_limit")
    private String invite_limit;

    @SerializedName("excluded_from_report")
    private String excluded_from_report;

    @SerializedName("invite_count")
    private String invite_count;
    //endregion

    //region Getters / Setters
    public String getSimSerial() {
        // Returns null when the response had no "simserial" key, so callers must handle a missing
        // value.
        return mSimSerial;
    }

    public String getPhone() {
        // Like every getter here, this returns the raw string as received, with no trimming or
        // format check.
        return phone;
    }

    public String getDOB() {
        return DOB;
    }

    public String getUserid() {
        return userid;
    }

    public String getType() {
        return type;
    }

    public String getPassword() {
        // Returns the value exactly as the server sent it. Nothing in this class transforms or
        // clears it after deserialization.
        return password;
    }

    public String getInfo() {
        return info;
    }

    public String getCreated() {
        return created;
    }

    public String getCompany_name() {
        // Each getter name follows its field name, including underscores, so getCompany_name
        // matches company_name.
        return company_name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        // The email is not validated. An empty JSON string gives "" and a missing key gives null.
        return email;
    }

    public String getMobile() {
        // This reads the "mobile" key. The separate "phone" key is returned by getPhone, and the
        // two are never merged or compared here.
        return mobile;
    }

    public String getLastname() {
        return lastname;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getId() {
        // The id comes from the "id" key and is distinct from userid, which comes from "userid".
        // Both are plain strings with no link enforced between them.
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getNotes() {
        // This is the last getter. Fields declared without one, such as level or medical_info,
        // stay internal except for their appearance in toString.
        return notes;
    }

    //endregion

    /**
     * Returns string representation of OAuthUserDetails's instance
     * @return
     */
    @Override
    public String toString() {
        // Concatenates every field in an order that differs from the declaration order. A null
        // value prints as the word null inside quotes. For example, a missing phone key yields
        // phone='null', which looks the same as a received string "null".
        return "OAuthUserDetails{" +
                "mSimSerial='" + mSimSerial + '\'' +
                ", tokens_count='" + tokens_count + '\'' +
                ", alert_credits='" + alert_credits + '\'' +
                ", phone='" + phone + '\'' +
                ", invite_limit='" + invite_limit + '\'' +
                ", DOB='" + DOB + '\'' +
                ", excluded_from_report='" + excluded_from_report + '\'' +
                ", userid='" + userid + '\'' +
                ", type='" + type + '\'' +
                ", password='" + password + '\'' +
                ", subscription_status='" + subscription_status + '\'' +
                ", info='" + info + '\'' +
                ", level='" + level + '\'' +
                ", false_login_attempt_count='" + false_login_attempt_count + '\'' +
                ", arc_profile_language='" + arc_profile_language + '\'' +
                ", created='" + created + '\'' +
                ", company_name='" + company_name + '\'' +
                ", invite_count='" + invite_count + '\'' +
                ", register_url='" + register_url + '\'' +
                ", enable_registration_reminder='" + enable_registration_reminder + '\'' +
                ", register_mobile_url='" + register_mobile_url + '\'' +
                ", handset_stolen='" + handset_stolen + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", platform='" + platform + '\'' +
                ", is_limited_version='" + is_limited_version + '\'' +
                ", temporary_password='" + temporary_password + '\'' +
                ", avatar='" + avatar + '\'' +
                ", regtime_discount_used='" + regtime_discount_used + '\'' +
                ", email='" + email + '\'' +
                ", profile_language='" + profile_language + '\'' +
                ", friends_count='" + friends_count + '\'' +
                ", mobileAutoLoginHash='" + mobileAutoLoginHash + '\'' +
                ", last_app_login='" + last_app_login + '\'' +
                ", mobile='" + mobile + '\'' +
                ", twitter_access_token='" + twitter_access_token + '\'' +
                ", twitter_access_token_secret='" + twitter_access_token_secret + '\'' +
                ", handset_stolen_notify_number='" + handset_stolen_notify_number + '\'' +
                ", trial_expired='" + trial_expired + '\'' +
                ", currentLatitude='" + currentLatitude + '\'' +
                ", referral_user_id='" + referral_user_id + '\'' +
                ", lastname='" + lastname + '\'' +
                ", twitter_auto_publish='" + twitter_auto_publish + '\'' +
                ", regtime_discount='" + regtime_discount + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", id='" + id + '\'' +
                ", num_logins='" + num_logins + '\'' +
                ", registered_on='" + registered_on + '\'' +
                ", title='" + title + '\'' +
                ", sales_agent_user_id='" + sales_agent_user_id + '\'' +
                ", marketing_opt_in='" + marketing_opt_in + '\'' +
                ", facebook_auto_publish='" + facebook_auto_publish + '\'' +
                ", logo='" + logo + '\'' +
                ", is_registered='" + is_registered + '\'' +
                ", geoip_code='" + geoip_code + '\'' +
                ", country_id='" + country_id + '\'' +
                ", arc_user_id='" + arc_user_id + '\'' +
                ", usertype='" + usertype + '\'' +
                ", firstname='" + firstname + '\'' +
                ", dialing_prefix='" + dialing_prefix + '\'' +
                ", skip_payment='" + skip_payment + '\'' +
                ", currentLongitude='" + currentLongitude + '\'' +
                ", medical_info='" + medical_info + '\'' +
                ", notes='" + notes + '\'' +
                '}';
    }
}
