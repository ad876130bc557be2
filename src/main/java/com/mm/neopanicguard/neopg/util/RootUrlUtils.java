/*
 * Builds the API root URL from a server prefix chosen by an index persisted in shared preferences,
 * so callers can move to the next prefix and keep it across restarts.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.neopanicguard.neopg.BuildConfig;

public final class RootUrlUtils {
    private static final String SHARED_PREFERENCES_FILE_NAME = "root_url_preferences";
    private static final String KEY_ROOT_URL_PREFIX_INDEX = "key.root.url.prefix.index";
    private static SharedPreferences mSharedPreferences;

    public RootUrlUtils(Context context) {
        // The preferences object is static and is set only by the first constructor call.
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getRootUrl() {
        return "https://" + getRootUrlPrefix(getCurrentPrefixIndex()) + "guardservice.example/api/";
    }

    public void increaseAndSaveCurrentPrefixIndex() {
        int index = getCurrentPrefixIndex();
        ++index;
        mSharedPreferences.edit().putInt(KEY_ROOT_URL_PREFIX_INDEX, index).apply();
    }

    public boolean isLastIndex() {
        // True once the index equals the prefix count. Example: with two prefixes, indexes 0 and 1
        // give prefixes, while index 2 gives an empty prefix and true here.
        return BuildConfig.SERVER_PREFIX.length == getCurrentPrefixIndex();
    }

    public void resetPrefixIndex() {
        mSharedPreferences.edit().putInt(KEY_ROOT_URL_PREFIX_INDEX, 0).apply();
    }

    private int getCurrentPrefixIndex() {
        return mSharedPreferences.getInt(KEY_ROOT_URL_PREFIX_INDEX, 0);
    }

    private String getRootUrlPrefix(int index) {
        return BuildConfig.SERVER_PREFIX.length > index ? BuildConfig.SERVER_PREFIX[index] : "";
    }
}
