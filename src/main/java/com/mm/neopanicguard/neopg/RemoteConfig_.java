package com.mm.neopanicguard.neopg;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide single instance that holds the application context, so it keeps no activity alive.
 */
public final class RemoteConfig_ extends RemoteConfig {

    private Context context_;

    private static RemoteConfig_ instance_;

    private RemoteConfig_(Context context) {
        context_ = context;
    }

    public static RemoteConfig_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RemoteConfig_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
