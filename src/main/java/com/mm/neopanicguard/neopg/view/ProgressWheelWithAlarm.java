/*
 * ProgressWheel that fills in single steps on a 0–360 scale and shows the fill as a whole
 * percentage. Once the fill passes 360, it notifies a registered listener unless the current
 * session profile rules that out.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.mm.neopanicguard.neopg.cache.Session;

public class ProgressWheelWithAlarm extends ProgressWheel {
    OnAppStateListener mListener;

    Context context;

    public ProgressWheelWithAlarm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call adds one step and shows round(progress / 360 × 100) percent, so 180 shows "50%".
     * Reaching 361 shows "100%" and clamps to 359. The listener is then called unless the profile
     * is stealth or shake-to-activate, so setOnAppStateListener must be called before progress can
     * pass 360.
     */
    public void incrementProgress() {
        isSpinning = false;
        progress++;

        setText(String.valueOf(Math.round((((float) progress / 360f) * 100))) + "%");
        if (progress > 360) {
            progress = 359;
            if (!Session.PROFILE_CURRENT.equalsIgnoreCase("stealth") && !Session.PROFILE_SHAKE_TO_ACTIVATE) {
                mListener.appStateChange();
            }
        }
        spinHandler.sendEmptyMessage(0);


    }

    /**
     * Subtracts amount without going below 0, so 5 minus 10 gives 0 and "0%". It returns true once
     * empty, and in that case skips the redraw message. Otherwise it returns false.
     */
    public boolean decrementProgress(int amount) {
        isSpinning = false;
        progress = Math.max(0, progress - amount);

        setText(String.valueOf(Math.round((((float) progress / 360f) * 100))) + "%");
        if (progress <= 0) {
            progress = 0;
            return true;
        }
        spinHandler.sendEmptyMessage(0);

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getProgress() {
        return progress;
    }


    public void setOnAppStateListener(OnAppStateListener appStateListener) {
        this.mListener = appStateListener;
    }

    public interface OnAppStateListener {

        void appStateChange();
    }

}
