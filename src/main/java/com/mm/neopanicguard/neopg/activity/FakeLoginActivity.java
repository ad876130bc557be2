/*
 * Behaviour for the fake login screen. sendAlarmDangerAlarm reports a duress danger alarm only
 * when fakeExit is set, and in that mode back presses toggle a PIN entry fragment instead of
 * leaving. A false status from the PIN callback finishes this screen, returns the app to tracking,
 * closes the alert, starts a new event id and opens ActionActivity.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.util.Utils;

public class FakeLoginActivity
        extends BaseActivity
        implements NewPinCodeFragment.OnPinEnterListener{

    boolean fakeExit = false;

    boolean fakeExitFromAlarm = false;

    protected boolean pinShown = false;

    /**
     * Request code handed to the PIN fragment for this exit path.
     */
    protected static final int EXIT_FROM_FAKE = 33;

    @Override
    public void onPinListener(boolean status, boolean is_fake, int requestCode) {
        if (status) {
        } else {
            // finish() only marks the activity as finishing, so the state reset and the new
            // activity start below still run.
            finish();
            String eventId = Session.EVENT_ID;
            Session.appState = Storage.AppState.TRACK;
            Utils.closeAlert(apiAction);
            Session.updateEventID();
            Intent intent = ActionActivity.newIntent(getApplicationContext(), true, true, true);
            startActivity(intent);
        }
    }

    void sendAlarmDangerAlarm() {
        if (fakeExit) {
            Session.appState = Storage.AppState.DANGER_ALARM;
            Utils.sendEvent(apiAction, Storage.AppState.DANGER_ALARM, Storage.TriggerType.Duress.value);
        }
    }

    @Override
    public void onBackPressed(){
        if (fakeExit) {
            // The first back press shows the PIN fragment and the next pops it off the back stack.
            if (pinShown){
                pinShown = false;
                getSupportFragmentManager().popBackStack();
            }
            else {
                pinShown = true;

                showNewPinCodeFragment(EXIT_FROM_FAKE);
            }
        }
        else super.onBackPressed();
    }

    public boolean isFakeExit(){
        return fakeExit || fakeExitFromAlarm;
    }

}
