/*
 * Concrete subclass of MandownService; its static intent method returns a builder for Intents
 * aimed at this class, the class that newMandownService also starts.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MandownService_ extends MandownService {

    public static MandownService_.IntentBuilder_ intent(Context context) {
        return new MandownService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<MandownService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MandownService_.class);
        }

    }

}
