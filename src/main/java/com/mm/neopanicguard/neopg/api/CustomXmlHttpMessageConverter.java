package com.mm.neopanicguard.neopg.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;

/**
 * A body that cannot be parsed is logged and read as null instead of throwing, so callers must
 * handle null results.
 */
public class CustomXmlHttpMessageConverter extends SimpleXmlHttpMessageConverter {

    private static final String TAG = CustomXmlHttpMessageConverter.class.getSimpleName();

    @Nullable
    @Override
    protected Object readInternal(@NonNull Class<?> clazz, HttpInputMessage inputMessage) {
        try {
            return super.readInternal(clazz, inputMessage);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()), e);
        }
        return null;
    }
}
