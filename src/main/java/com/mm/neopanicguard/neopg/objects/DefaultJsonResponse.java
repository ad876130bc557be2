/*
 * Base for the JSON replies here, mapping success, the error list, message and url; subclasses add
 * a "data" array or an id.
 */
package com.mm.neopanicguard.neopg.objects;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DefaultJsonResponse {
    @SerializedName("success")
    public Boolean success;

    @SerializedName("error")
    public String[] error;

    @SerializedName("message")
    public String message;

    @SerializedName("url")
    public String url;

    /**
     * Unboxes success, so the reply must contain a success value before this is called.
     */
    public boolean isSuccess() {
        return this.success;
    }

    String[] getError() {
        return this.error;
    }

    /**
     * Joins the error entries with newlines, e.g. ["a","b"] becomes "a\nb"; error must be
     * non-null.
     */
    public String flatError() {
        return TextUtils.join("\n", this.error);
    }
}
