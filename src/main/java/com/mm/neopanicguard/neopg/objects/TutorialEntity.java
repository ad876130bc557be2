/*
 * One tutorial screen read from JSON: its texts, its dot position and two buttons whose action
 * strings are turned into TutorialAction values. getAction maps "skip" and "test_alert", ignoring
 * case, to fixed actions and treats any other string as a screen reference. The entity also
 * travels as a Parcelable, written and read field by field in one fixed order.
 */
package com.mm.neopanicguard.neopg.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Scanner;

public class TutorialEntity implements Parcelable {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("num_dots")
    public Integer numDots;

    @Expose
    @SerializedName("current_dot")
    public Integer currentDot;

    @Expose
    @SerializedName("primary_button_title")
    public String primaryButtonTitle;

    @Expose
    @SerializedName("secondary_button_title")
    public String secondaryButtonTitle;

    @Expose
    @SerializedName("on_primary_button")
    public String onPrimaryButton;

    @Expose
    @SerializedName("on_secondary_button")
    public String onSecondaryButton;

    public TutorialAction getPrimaryAction() {
        return getAction(onPrimaryButton);
    }

    public TutorialAction getSecondaryAction() {
        return getAction(onSecondaryButton);
    }

    /**
     * Comparing from the literal side keeps a null onButton from failing the two checks, but a
     * null then reaches Scanner and throws.
     */
    private TutorialAction getAction(String onButton) {
        if ("skip".equalsIgnoreCase(onButton)) {
            return TutorialAction.SKIP;
        }
        if ("test_alert".equalsIgnoreCase(onButton)) {
            return TutorialAction.TEST_ALERT;
        }
        // any other value names a screen; its first number is the screen index
        TutorialAction action = TutorialAction.SHOW_SCREEN;
        // The delimiter is any run of non-digits, so "screen_3" yields 3, "2a5" yields 2 and "-4"
        // yields 4; a string with no digits throws NoSuchElementException.
        action.setScreenNum(new Scanner(onButton).useDelimiter("\\D+").nextInt());
        return action;
    }

    /**
     * SKIP and TEST_ALERT keep screenNum -1; SHOW_SCREEN is one shared constant, so setScreenNum
     * on it changes what every holder of SHOW_SCREEN reads, and getScreenNum returns the number
     * from the latest getAction call that reached it.
     */
    public enum TutorialAction {
        TEST_ALERT(-1),
        SKIP(-1),
        SHOW_SCREEN(0);

        int screenNum;

        public int getScreenNum() {
            return screenNum;
        }

        public void setScreenNum(int screenNum) {
            this.screenNum = screenNum;
        }

        TutorialAction(int screenNum) {
            this.screenNum = screenNum;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        // writeValue is used for the Integer fields because it also records null, which readValue
        // in the Parcel constructor restores.
        dest.writeValue(this.numDots);
        dest.writeValue(this.currentDot);
        dest.writeString(this.primaryButtonTitle);
        dest.writeString(this.secondaryButtonTitle);
        dest.writeString(this.onPrimaryButton);
        dest.writeString(this.onSecondaryButton);
    }

    public TutorialEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; the Integer class loader lets readValue
     * return the boxed value or null.
     */
    protected TutorialEntity(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.numDots = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currentDot = (Integer) in.readValue(Integer.class.getClassLoader());
        this.primaryButtonTitle = in.readString();
        this.secondaryButtonTitle = in.readString();
        this.onPrimaryButton = in.readString();
        this.onSecondaryButton = in.readString();
    }

    public static final Creator<TutorialEntity> CREATOR = new Creator<TutorialEntity>() {
        @Override
        public TutorialEntity createFromParcel(Parcel source) {
            return new TutorialEntity(source);
        }

        @Override
        public TutorialEntity[] newArray(int size) {
            return new TutorialEntity[size];
        }
    };

    @Override
    public String toString() {
        return "TutorialEntity{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", numDots=" + numDots +
                ", currentDot=" + currentDot +
                ", primaryButtonTitle='" + primaryButtonTitle + '\'' +
                ", secondaryButtonTitle='" + secondaryButtonTitle + '\'' +
                ", onPrimaryButton='" + onPrimaryButton + '\'' +
                ", onSecondaryButton='" + onSecondaryButton + '\'' +
                '}';
    }
}
