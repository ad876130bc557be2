/*
 * Counts activity lifecycle callbacks to tell whether any activity is currently started or
 * resumed.
 */
package com.mm.neopanicguard.neopg.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Counters only grow; comparing starts to stops works because each stop follows its start.
     * Example: A starts, B starts, A stops gives 2 > 1, so isVisible is true.
     */
    int mResumed = 0, mPaused = 0, mStarted = 0, mStopped = 0;

    public boolean isOnForeground() {
        return mResumed > mPaused;
    }

    public boolean isVisible() {
        return mStarted > mStopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        ++mStarted;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++mResumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++mPaused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++mStopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
