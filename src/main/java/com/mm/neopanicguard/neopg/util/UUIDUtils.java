/*
 * Returns one random UUID string per app install: it is created on first use, stored in a private
 * preferences file, and cached in a static field for later calls.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UUIDUtils {
    private static final String PREF_UNIQUE_ID = "unique_id_preferences";

    private static String uniqueID = null;

    /**
     * Synchronized so that concurrent first calls can't each create a different id.
     */
    public synchronized static String id(Context context) {
        if (uniqueID == null) {
            SharedPreferences sp = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sp.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes the new id before it is returned, so a later process reads back
                // the same value.
                editor.commit();
            }
        }
        return uniqueID;
    }
}
