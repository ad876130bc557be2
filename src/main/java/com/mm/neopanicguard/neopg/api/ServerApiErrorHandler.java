/*
 * Handles REST client exceptions by logging each one under a tag built from the class name; it
 * does not rethrow them.
 */
package com.mm.neopanicguard.neopg.api;

import android.util.Log;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

public class ServerApiErrorHandler implements RestErrorHandler {
    private static String TAG = "PG" + ServerApiErrorHandler.class.getSimpleName();

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.e(TAG, "onRestClientExceptionThrown", e);
    }
}
