/*
 * A menu button with name, link and icon whose display title is looked up as a string resource
 * named after the button. The constructor and getTitle both read Session.context, so it must be
 * set before either runs.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.mm.neopanicguard.neopg.cache.Session;

public class OAuthAppDynamicMenuButton {

    private String mName;

    private String mLink;

    private String mIcon;

    /**
     * Transient, so Gson and Java serialization skip it and a restored button gets its title again
     * through getTitle.
     */
    private transient String mTitle;

    public OAuthAppDynamicMenuButton(String name, String link, String icon) {
        mName = name;
        mLink = link;
        mIcon = icon;

        // the button name doubles as a string resource name for the title
        int nameResId = Session.context.getResources().getIdentifier(mName, "string", Session.context.getPackageName());
        // getIdentifier returns 0 when no string resource has this name, leaving the title null.
        if (nameResId != 0) {
            mTitle = Session.context.getString(nameResId);
        }
    }

    public String getName() {
        return mName;
    }

    public String getLink() {
        return mLink;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getTitle() {
        // instances built without the constructor (e.g. by Gson) resolve the title here
        if (mTitle == null) {
            int nameResId = Session.context.getResources().getIdentifier(mName, "string", Session.context.getPackageName());
            if (nameResId != 0) {
                mTitle = Session.context.getString(nameResId);
            }
        }
        return mTitle;
    }

    /**
     * A title set here is kept, since getTitle looks it up only while it is null.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "OAuthAppDynamicMenuButton{" +
                "mName='" + mName + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mIcon='" + mIcon + '\'' +
                '}';
    }
}
