/*
 * XML login reply, read non-strictly, with result text and code, user details, emergency numbers,
 * dynamic menu buttons, evidence button settings, tracking intervals and mobile settings. Every
 * element is optional, so absent parts stay null or keep their initial values, and the tracking
 * getters guard the three interval values.
 */
package com.mm.neopanicguard.neopg.objects;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LoginResponseBean {


    @Element(name = "result", required = false)
    public String result;

    @Element(name = "result_message", required = false)
    public String result_message;

    @Element(name = "result_title", required = false)
    public String result_title;

    @Element(name = "result_code", required = false)
    public int code;

    @Element(required = false)
    public Userdetails userdetails;

    @Element(name = "autologin_link", required = false)
    public String autologin_link;

    @Element(name = "erc", required = false)
    public ErcNumersObject erc;

    @Element(name = "inside_footprint", required = false)
    public int inside_footprint;

    /**
     * The menu list is wrapped in an appDinamicMenuButtons element, with one button entry per
     * DynamicMenuButton.
     */
    @ElementList(name = "appDinamicMenuButtons", entry = "button", required = false)
    public List<DynamicMenuButton> dynamicMenuButtons;

    @Element(name = "evidences", required = false)
    public EvidenceButton evidenceButton;

    /**
     * The defaults 120, 60 and 20 apply when an element is missing. A value that is present but
     * below 1 is replaced by the same defaults in the getters.
     */
    @Element(name = "trackingLevelLow", required = false)
    public int trackingLevelLow = 120;

    @Element(name = "trackingLevelMedium", required = false)
    public int trackingLevelMedium = 60;

    @Element(name = "trackingLevelHigh", required = false)
    public int trackingLevelHigh = 20;

    @Element(name = "mobileSettings", required = false)
    public MobileSettings mobileSettings;

    @Element(name = "mobileSettingsDefaults", required = false)
    public MobileSettings mobileSettingsDefaults;

    /**
     * A parsed 0 or -5 returns 120, while 90 returns 90; the medium and high getters apply the
     * same rule with 60 and 20.
     */
    public int getTrackingLevelLow() {
        return trackingLevelLow < 1 ? 120 : trackingLevelLow;
    }

    public int getTrackingLevelMedium() {
        return trackingLevelMedium < 1 ? 60 : trackingLevelMedium;
    }

    public int getTrackingLevelHigh() {
        return trackingLevelHigh < 1 ? 20 : trackingLevelHigh;
    }


    /**
     * Prints every field except result_title and shows the raw tracking fields, not the guarded
     * getter values; nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "LoginResponseBean{" +
                "result='" + result + '\'' +
                ", result_message='" + result_message + '\'' +
                ", code=" + code +
                ", userdetails=" + userdetails +
                ", autologin_link='" + autologin_link + '\'' +
                ", erc=" + erc +
                ", inside_footprint=" + inside_footprint +
                ", dynamicMenuButtons=" + dynamicMenuButtons +
                ", evidenceButton=" + evidenceButton +
                ", trackingLevelLow=" + trackingLevelLow +
                ", trackingLevelMedium=" + trackingLevelMedium +
                ", trackingLevelHigh=" + trackingLevelHigh +
                ", mobileSettings=" + mobileSettings +
                ", mobileSettingsDefaults=" + mobileSettingsDefaults +
                '}';
    }
}
