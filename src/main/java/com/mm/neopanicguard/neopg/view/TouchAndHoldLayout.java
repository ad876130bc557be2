/*
 * A press-and-hold alert panel. It inflates its child views into itself, runs pulsing and fade
 * animations while the alert button is held, and updates a countdown display from local
 * "countdown" broadcasts. Those broadcasts arrive only between registerBroadcastReceiver and
 * unregisterBroadcastReceiver, which must be paired, since Android throws when unregistering a
 * receiver that is not registered. When the remaining seconds reach zero, the alert is raised.
 * updateState switches the panel between shake and press modes, and in shake mode the buttons are
 * disabled.
 */
package com.mm.neopanicguard.neopg.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.util.Utils;

public class TouchAndHoldLayout extends ConstraintLayout {

    /**
     * The handler is bound to the looper of the thread that constructs this view, so the
     * receiver's UI updates are posted to that thread.
     */
    Handler mHandler = new Handler();
    // alert view animation values
    private static final float ALERT_VIEW_ALPHA_START = 0.5f;
    private static final float ALERT_VIEW_ALPHA_END = 0.05f;
    private static final float ALERT_VIEW_REAL_SIZE = 1f;
    private static final float ALERT_VIEW_SCALE_SIZE = 1.3f;
    private static final float ONE_ALPHA = 1f;
    private static final float ZERO_ALPHA = 0f;
    private static final int DURATION_BACKGROUND_ALPHA_ANIMATION_FAST = 500;
    private static final int DURATION_BACKGROUND_ALPHA_ANIMATION_LOW = 5000;
    private static final int DURATION_ALERT_VIEW_ALPHA_ANIMATION = 1000;
    private BroadcastReceiver mCountdownBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("countdown".equals(intent.getAction())) {
                // countdown counts elapsed seconds as a float and is truncated for display. With a
                // maximum of 5 and a countdown of 3.7, the text shows "2". The same value drives
                // the hexagon, so each elapsed second traces one side.
                float countdown = intent.getFloatExtra("countdown", 0);
                boolean isRunning = intent.getBooleanExtra("running", false);
                mHandler.post(() -> {
                    AnimatedHexagonView circledView = findViewById(R.id.animatedHexagonView);
                    TextView countDownTextView = findViewById(R.id.countDownTextView);
                    int maxTimeoutInSec = TouchAndHoldView.getMaxTimeout();

                    countDownTextView.setText(String.valueOf(maxTimeoutInSec - (int) countdown));
                    // The countdown text, hexagon and sending label are shown only while the
                    // broadcast says the countdown is running.
                    int visibility = isRunning ? View.VISIBLE : View.INVISIBLE;
                    countDownTextView.setVisibility(visibility);
                    circledView.setVisibility(visibility);
                    circledView.setProgress(countdown);

                    findViewById(R.id.sendingAlertTextView).setVisibility(visibility);
                    // The alert is raised for every broadcast whose truncated countdown equals the
                    // maximum, for example both 5.0 and 5.4 when the maximum is 5, whatever the
                    // running flag says.
                    if (maxTimeoutInSec - (int) countdown == 0) {
                        Utils.showAlert(getContext().getApplicationContext(), Storage.TriggerType.PressAndHold);
                    }
                });

            }
        }
    };

    public TouchAndHoldLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchAndHoldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchAndHoldLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with this view as its root and attached, so findViewById on this view
     * reaches its children. If no inflater is available, nothing is inflated.
     */
    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        inflater.inflate(R.layout.touch_and_hold_layout, this);

    }

    /**
     * onFinishInflate runs only when this layout is itself inflated from XML, so a layout built in
     * code never gets its touch handling or colours set up. Both animators are created once and
     * restarted on each press.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View backgroundView = findViewById(R.id.backgroundView);
        TouchAndHoldView alertButton = findViewById(R.id.alertButton);
        TouchAndHoldView stubAlertButton = findViewById(R.id.stubAlertButton);
        ObjectAnimator scaleAnimator = setScaleAnimator(stubAlertButton);
        ValueAnimator alphaAnimator = setAlphaAnimator(stubAlertButton);
        // Returning true consumes every touch, so the button's own click handling never runs. On
        // release or cancel, the background fades out in 500 ms instead of the 5000 ms fade-in,
        // and the pulses are cancelled.
        alertButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                alertButton.startAnimate();
                backgroundView.animate()
                        .alpha(ONE_ALPHA)
                        .setDuration(DURATION_BACKGROUND_ALPHA_ANIMATION_LOW);
                alphaAnimator.start();
                scaleAnimator.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                alertButton.stopAnimate();
                backgroundView.animate()
                        .alpha(ZERO_ALPHA)
                        .setDuration(DURATION_BACKGROUND_ALPHA_ANIMATION_FAST);
                scaleAnimator.cancel();
                alphaAnimator.cancel();
            }
            return true;
        });

        findViewById(R.id.backgroundView).setBackgroundColor(RemoteConfig_.getInstance_(getContext()).getMainColor());
        ((TextView) findViewById(R.id.countDownTextView)).setTextColor(RemoteConfig_.getInstance_(getContext()).getTextColor());
        ((TextView) findViewById(R.id.sendingAlertTextView)).setTextColor(RemoteConfig_.getInstance_(getContext()).getTextColor());
        ((TextView) findViewById(R.id.sendAlertTextView)).setTextColor(RemoteConfig_.getInstance_(getContext()).getMainColor());
    }


    /**
     * From Android 13, a runtime receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
     * limits it to broadcasts from this app, and older versions use the plain overload.
     */
    public void registerBroadcastReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getContext().registerReceiver(mCountdownBroadcastReceiver, new IntentFilter("countdown"), Context.RECEIVER_NOT_EXPORTED);
        else
            getContext().registerReceiver(mCountdownBroadcastReceiver, new IntentFilter("countdown"));
    }

    public void unregisterBroadcastReceiver() {
        getContext().unregisterReceiver(mCountdownBroadcastReceiver);
    }

    /**
     * Only end values are given, so each start scales from the button's current scale up to 1.3,
     * repeating indefinitely. An infinite animation never ends on its own; cancel() triggers
     * onAnimationEnd, which snaps the scale back to 1.
     */
    private ObjectAnimator setScaleAnimator(TouchAndHoldView stubAlertButton) {
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                stubAlertButton,
                PropertyValuesHolder.ofFloat("scaleX", ALERT_VIEW_SCALE_SIZE),
                PropertyValuesHolder.ofFloat("scaleY", ALERT_VIEW_SCALE_SIZE));
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(DURATION_ALERT_VIEW_ALPHA_ANIMATION);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stubAlertButton.setScaleX(ALERT_VIEW_REAL_SIZE);
                stubAlertButton.setScaleY(ALERT_VIEW_REAL_SIZE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return scaleAnimator;
    }

    /**
     * The alpha runs from 0.5 down to 0.05 every second and restarts, applied through the update
     * listener. Cancelling leaves the button at whatever alpha it had reached.
     */
    private ValueAnimator setAlphaAnimator(TouchAndHoldView button) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(ALERT_VIEW_ALPHA_START, ALERT_VIEW_ALPHA_END);
        alphaAnimator.setDuration(DURATION_ALERT_VIEW_ALPHA_ANIMATION);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.addUpdateListener(animation -> button.setAlpha((float) animation.getAnimatedValue()));
        return alphaAnimator;
    }

    /**
     * In shake mode, the label uses the shake text and the icon the shake image, both tinted
     * black. Both buttons are also disabled, and since a disabled view does not pass touches to
     * its OnTouchListener, holding the button starts no animations. Press mode restores white text
     * and an untinted icon.
     */
    public void updateState(boolean isAccelerometrAlertEnabled) {
        ((TextView) findViewById(R.id.sendAlertTextView))
                       .setText(isAccelerometrAlertEnabled?R.string.shake_for_alert:R.string.press_for_alert);
        ((ImageView) findViewById(R.id.touchButtonIcon)).setImageDrawable(
                ContextCompat.getDrawable(getContext(), isAccelerometrAlertEnabled ? R.drawable.button_shake : R.drawable.button_press));
        if(isAccelerometrAlertEnabled) {
            ((TextView) findViewById(R.id.sendAlertTextView)).setTextColor(Color.BLACK);
            ((ImageView) findViewById(R.id.touchButtonIcon)).setColorFilter(Color.BLACK);
        } else {
            ((TextView) findViewById(R.id.sendAlertTextView)).setTextColor(Color.WHITE);
            ((ImageView) findViewById(R.id.touchButtonIcon)).clearColorFilter();
        }
        findViewById(R.id.alertButton).setEnabled(!isAccelerometrAlertEnabled);
        findViewById(R.id.stubAlertButton).setEnabled(!isAccelerometrAlertEnabled);
    }
}
