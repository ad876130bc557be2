/*
 * Gesture listener that forwards a double tap to a click listener, passing a null view, and claims
 * every down event.
 */
package com.mm.neopanicguard.neopg.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private View.OnClickListener onDoubleClickListener;

    public DoubleTapGestureDetector(View.OnClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    /**
     * Returning true lets a touch listener that returns the detector's result keep receiving the
     * rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (onDoubleClickListener != null)
            onDoubleClickListener.onClick(null);

        return true;
    }

}
