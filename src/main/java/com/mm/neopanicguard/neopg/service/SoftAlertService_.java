/*
 * Adds only a static intent builder that targets this subclass, so callers start the service
 * through ServiceIntentBuilder.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SoftAlertService_ extends SoftAlertService {

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

    public static class IntentBuilder_
			extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SoftAlertService_.class);
        }
    }
}
