/*
 * Requests and checks a fixed set of eight runtime permissions for an activity.
 * isAllPermissionGranted rebuilds the static list of missing permissions, which
 * getListPermissionsNeeded then returns, so call it first; before any such call the list is null.
 */
package com.mm.neopanicguard.neopg.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static String[] basePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it back.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * basePermissions is declared above, so it is already initialized when this static call copies
     * its six entries and appends two, giving eight.
     */
    private static String[] permissions = getAllPermissions();
    private static List<String> listPermissionsNeeded;

    private static String[] getAllPermissions() {
        int newSize = basePermissions.length + 2;
        String[] result = new String[newSize];
        int i = 0;
        for (String s : basePermissions) {
            result[i++] = s;
        }
        result[i++] = Manifest.permission.READ_CONTACTS;
        result[i++] = Manifest.permission.RECORD_AUDIO;
        return result;
    }

    private PermissionUtils() {
    }

    public static void callPermissions(Activity currentActivity) {
        ActivityCompat.requestPermissions(currentActivity, permissions, MULTIPLE_PERMISSIONS);
    }

    public static boolean isAllPermissionGranted(Activity currentActivity) {
        // Builds a new list on each call, so only the latest check's missing permissions are kept.
        listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(currentActivity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        return listPermissionsNeeded.size() == 0;
    }

    public static List<String> getListPermissionsNeeded() {
        return listPermissionsNeeded;
    }
}
