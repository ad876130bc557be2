/*
 * A report category read from JSON and passed between Android components as a Parcelable, carrying
 * id, title and icon strings.
 */
package com.mm.neopanicguard.neopg.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportCategory implements Parcelable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;


    @Expose
    @SerializedName("icon")
    public String icon;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, title, icon in this order; the Parcel constructor reads them back in the same
        // order, so both must change together.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.icon);
    }

    public ReportCategory() {
    }

    /**
     * Null strings written by writeToParcel come back as null here.
     */
    protected ReportCategory(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.icon = in.readString();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ReportCategory> CREATOR = new Creator<ReportCategory>() {
        @Override
        public ReportCategory createFromParcel(Parcel source) {
            return new ReportCategory(source);
        }

        @Override
        public ReportCategory[] newArray(int size) {
            return new ReportCategory[size];
        }
    };
}
