/*
 * Keeps one lazily created FlashlightManager subclass instance for the whole process. It is bound
 * to the application context, never to the caller's context, and init_ copies that context into
 * the inherited context field.
 */
package com.mm.neopanicguard.neopg.video;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FlashlightManager_
    extends FlashlightManager
{

    private static FlashlightManager_ instance_;
    private Context appContext;

    private FlashlightManager_(Context context) {
        appContext = context;
    }

    public static FlashlightManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is swapped out while the instance is built and
            // initialised, then restored, so the surrounding notifier state is unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FlashlightManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = appContext;
    }

}
