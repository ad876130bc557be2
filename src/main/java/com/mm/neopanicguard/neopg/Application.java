package com.mm.neopanicguard.neopg;

import android.os.Handler;
import android.os.Looper;

import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.LifecycleHandler;
import com.zendevan.inreachapp.service.InReachManagerPG;

/**
 * Hands its context to Session before any activity or service starts, and counts the activities'
 * lifecycle so the app can tell whether it is on screen.
 */
public class Application extends android.app.Application {

    private final LifecycleHandler lifecycleHandler = new LifecycleHandler();

    @Override
    public void onCreate() {
        super.onCreate();
        Session.context = this;
        registerActivityLifecycleCallbacks(lifecycleHandler);
    }

    /**
     * True while any activity of the app is started, including during a switch between two.
     */
    public boolean isVisible() {
        return lifecycleHandler.isVisible();
    }

    /**
     * Called from sign-in's background thread: the manager's messenger handler needs the main looper.
     * Without a connected device the manager posts its connection-loss notification.
     */
    public void startInReachService() {
        new Handler(Looper.getMainLooper()).post(() -> {
            InReachManagerPG.INSTANCE.registerMessenger();
            if (!InReachManagerPG.INSTANCE.isConnected()) InReachManagerPG.INSTANCE.showNoConnectionNotification(this);
        });
    }

    public void stopInReachService() {
        InReachManagerPG.INSTANCE.unregisterMessenger();
        InReachManagerPG.INSTANCE.hideNoConnectionNotification(this);
    }
}
