/*
 * Runs revertProgress on the UI thread through UiThreadExecutor with no delay, so the drain timer
 * is created there rather than on the increment Timer's thread. Also provides an intent builder
 * that targets this subclass.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ShakeService_ extends ShakeService {

	@Override
	protected void revertProgress() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ShakeService_.super.revertProgress();
			}
		}, 0L);
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

    public static class IntentBuilder_
			extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ShakeService_.class);
        }
    }
}
