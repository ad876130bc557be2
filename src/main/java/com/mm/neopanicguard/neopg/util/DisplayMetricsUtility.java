package com.mm.neopanicguard.neopg.util;

import android.content.Context;

public class DisplayMetricsUtility {

    /**
     * The screen width in pixels, in the current orientation.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
