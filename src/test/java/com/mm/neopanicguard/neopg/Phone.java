package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The phone's part, for the start and the tests: what a user and the device give the app. */
public final class Phone {
    private Phone() {
    }

    /** Grants what the manifest asks (as a user would) and lets the media player play the app's sounds. */
    public static void setUp(Application app) throws Exception {
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(app).grantPermissions(asked);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
