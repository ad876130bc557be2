package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.mm.neopanicguard.neopg.cache.Session;

/**
 * The press-and-hold alert button. While it is held (startAnimate until stopAnimate) it
 * broadcasts "countdown" with the seconds held so far ("countdown", a float) and "running";
 * the count stops at getMaxTimeout(), which TouchAndHoldLayout takes as the moment to alert.
 */
public class TouchAndHoldView extends HexagonView {

    private static final int TICK_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float countdown = (SystemClock.uptimeMillis() - startTime) / 1000f;
            if (countdown >= getMaxTimeout()) {
                sendCountdown(getMaxTimeout(), true);
                return;
            }
            sendCountdown(countdown, true);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public TouchAndHoldView(Context context) {
        super(context);
    }

    public TouchAndHoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchAndHoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Seconds the button must be held, from the alarm profile.
     */
    public static int getMaxTimeout() {
        return Session.PROFILE_TOUCH_AND_HOLD_LENGTH;
    }

    public void startAnimate() {
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        tick.run();
    }

    public void stopAnimate() {
        handler.removeCallbacks(tick);
        sendCountdown(0, false);
    }

    private void sendCountdown(float countdown, boolean running) {
        Intent intent = new Intent("countdown");
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("countdown", countdown);
        intent.putExtra("running", running);
        getContext().sendBroadcast(intent);
    }
}
