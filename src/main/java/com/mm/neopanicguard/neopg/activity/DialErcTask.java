/*
 * Timer task that stops its own timer, starts a call through the activity's dialerUtil, then
 * blocks its thread for two seconds.
 */
package com.mm.neopanicguard.neopg.activity;

import java.util.Timer;
import java.util.TimerTask;

class DialErcTask extends TimerTask {
    final BaseAlertActivity activity;
    final Timer dialErcTimer;

    DialErcTask(BaseAlertActivity activity, Timer dialErcTimer) {
        this.activity = activity;
        this.dialErcTimer = dialErcTimer;
    }

    @Override
    public void run() {
        // Cancelling first makes the timer run this task only once.
        dialErcTimer.cancel();
        dialErcTimer.purge();
        activity.dialerUtil.startCall();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
