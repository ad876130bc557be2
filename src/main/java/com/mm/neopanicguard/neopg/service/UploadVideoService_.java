/*
 * Wires the upload service's dependencies and moves both upload methods off the main thread.
 * onCreate calls init_ before super.onCreate, so apiAction exists when the parent sets its root
 * URL. uploadVideos and uploadEvidenceVideo each run the parent method as a BackgroundExecutor
 * task with no delay.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UploadVideoService_ extends UploadVideoService {

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

    public static class IntentBuilder_
			extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, UploadVideoService_.class);
        }
    }

    /**
     * Creates the error handler before apiAction, and only then does setExceptionHandler attach
     * it, because that call needs both.
     */
    private void init_() {
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
	public void uploadEvidenceVideo(final String videoFile, final String title, final String description) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					UploadVideoService_.super.uploadEvidenceVideo(videoFile, title, description);
				} catch (Throwable e) {
					// A Throwable from the background task is passed to the default
					// uncaught-exception handler rather than being lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void uploadVideos() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					UploadVideoService_.super.uploadVideos();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
