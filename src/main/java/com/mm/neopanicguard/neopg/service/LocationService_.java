/*
 * Extends LocationService so that its dependencies are filled in before the parent's onCreate
 * runs, and so that three of its server-facing methods run on BackgroundExecutor worker threads
 * instead of on the caller's thread. Each override wraps the parent call in a task. Any Throwable
 * from the parent is handed to the default uncaught exception handler on the worker thread. The
 * nested builder gives callers an Intent aimed at this subclass.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;
import android.location.Location;

import com.mm.neopanicguard.neopg.api.GetAddressFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LocationService_
    extends LocationService
{


    @Override
    public void onCreate() {
        // Fields are assigned before super.onCreate so the parent's startup code can already use
        // them; setExceptionHandler is the last step of the wiring.
        init_();
        super.onCreate();
    }

    @Override
    public void sendDeviceState() {
        // Returns at once; the parent's work happens later on a background thread, so the caller
        // sees neither its result nor its exceptions.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationService_.super.sendDeviceState();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void sendLocationToServer(final Location loc) {
        // loc is final so the anonymous task can capture it; the same Location reference is passed
        // on to the parent when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationService_.super.sendLocationToServer(loc);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void sendDangerZoneRequest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationService_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    private void init_() {
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        getAddressFromGoogle = new GetAddressFromGoogle_(this);
        setExceptionHandler();
    }

    public static LocationService_.IntentBuilder_ intent(Context context) {
        return new LocationService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<LocationService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LocationService_.class);
        }

    }

}
