/*
 * Promotes each subclass to a foreground service with a persistent notification as soon as it is
 * created, and logs the concrete class name; binding returns null.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mm.neopanicguard.neopg.util.CheckGPSUtils;

public class BaseForegroundService extends Service {

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 18 is also used when LocationService re-posts this notification, so both
        // share one notification slot.
        startForeground(18,CheckGPSUtils.addPersistantNotification(false,this));
        Log.d("SERVICE","OnCreate foreground service : "+getClass().getSimpleName());
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
