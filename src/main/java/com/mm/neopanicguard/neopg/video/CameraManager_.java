package com.mm.neopanicguard.neopg.video;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraManager_
    extends CameraManager
{

    private static CameraManager_ instance_;
    private Context appContext;

    private CameraManager_(Context context) {
        appContext = context;
    }

    public static CameraManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CameraManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = appContext;
    }

}
