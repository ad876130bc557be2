/*
 * Lazily creates one shared CheckGPSUtils that holds the application context, and fills
 * mLocationManager on creation. getInstance_ ignores the context on later calls. The parent's
 * mContext stays unset here, so setContext or subscribe must follow before showing or hiding
 * warnings.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.location.LocationManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckGPSUtils_ extends CheckGPSUtils {

    private Context context_;

    private static CheckGPSUtils_ instance_;

    private CheckGPSUtils_(Context context) {
        context_ = context;
    }

    public static CheckGPSUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CheckGPSUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mLocationManager = ((LocationManager) context_.getSystemService("location"));
    }

}
