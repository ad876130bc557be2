/*
 * Concrete subclass of MeetingTimerService; its static intent method returns a builder for Intents
 * aimed at this class, the class that newTimerService also starts.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MeetingTimerService_ extends MeetingTimerService {

    public static MeetingTimerService_.IntentBuilder_ intent(Context context) {
        return new MeetingTimerService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<MeetingTimerService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MeetingTimerService_.class);
        }

    }

}
