package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.ServerState;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A sign-in starts the settings' trial period (alert_trial_hours): until it ends every alert is a test alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class AlertTest {
    private static final String ADA = "ada@example.org";
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    /** The alert screen is the test alarm, raised by that trigger (-1: none given), and the server holds a test alert. */
    private void assertTestAlarm(int trigger) {
        assertEquals(AlarmActivity_.class, host.current.getClass());
        assertTrue(host.current.getIntent().getBooleanExtra("isTestAlarm", false));
        assertEquals(trigger, host.current.getIntent().getIntExtra(Storage.TRIGGER_TYPE, -1));
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"test\":true"));
    }

    private void answerPin(String pin) throws Exception {
        host.current.onBackPressed();
        host.settle(300).click("safe_yes_button");
        host.type("pin_code_edit", pin).click("pin_code_ok").settle(500);
    }

    /** The alert screen shows and the server holds the alert it opened (from a background thread). */
    private boolean alarmOpen() throws Exception {
        return host.current instanceof AlarmActivity_ && ServerState.of(ADA, "alert") != null;
    }

    private int closed() {
        return StubServer.stateOf(ADA).split("closed_at", -1).length - 1;
    }

    @Test
    public void shakeAndSlideRaiseTestAlarmsThatThePinOrDuressPinCloses() throws Exception {
        host.signIn(ADA, "Secret123");
        Activity main = host.current;
        TextView commence = (TextView) host.view("testAllertCommenceTextView");
        host.until(() -> commence.getText().toString().startsWith("23:5"));   // a timer thread writes it
        String left = commence.getText().toString();
        assertTrue(left, left.startsWith("23:5"));

        Phone.shake(host, 3000);
        // The service fills on a real-time timer that lags on a busy machine: shake on (bounded) until it raises the alarm.
        for (long end = System.currentTimeMillis() + 20_000; shadowOf(host.current).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) Phone.shake(host, 200);
        host.until(this::alarmOpen);
        assertTestAlarm(Storage.TriggerType.Shake.value);
        answerPin("1234");
        host.until(() -> host.current.isFinishing() && closed() == 1);
        assertTrue(host.current.isFinishing());
        assertEquals(1, closed());

        host.current = main;
        SeekBar bar = (SeekBar) host.view("slide_to_activate_seekbar");
        for (int p = 20; p <= 100; p += 20) bar.setProgress(p);
        host.until(this::alarmOpen);
        assertTestAlarm(Storage.TriggerType.PressAndHold.value);
        answerPin("9999");
        assertTrue(host.view("pin_code_error").isShown());
        host.type("pin_code_edit", "4321").click("pin_code_ok").until(() -> host.current instanceof LoggedOutActivity_
                && StubServer.stateOf(ADA).contains("\"state\":\"3\",\"trigger_type\":\"7\""));
        assertEquals(LoggedOutActivity_.class, host.current.getClass());
        assertTrue(host.current.getIntent().getBooleanExtra("ALARM", false));
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"state\":\"3\",\"trigger_type\":\"7\""));
        host.current.onBackPressed();
        host.settle(300).type("pin_code_edit", "1234").click("pin_code_ok")
                .until(() -> host.current instanceof ActionActivity_ && closed() == 2);
        assertEquals(ActionActivity_.class, host.current.getClass());
        assertEquals(2, closed());
    }

    @Test
    public void pressAndHoldRaisesATestAlarmAtTheEndOfTheCountdown() throws Exception {
        host.signIn(ADA, "Secret123");
        host.click("switchImageView");
        // A hold that the system takes away (the page scrolls) sends nothing
        host.view("alertButton").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.view("alertButton").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        host.pass(7000);
        assertEquals(ActionActivity_.class, host.current.getClass());
        host.view("alertButton").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.pass(7000).until(this::alarmOpen);
        assertTestAlarm(Storage.TriggerType.PressAndHold.value);
    }

    @Test
    public void volumeKeysAndSettingsTestAlertRaiseTestAlarms() throws Exception {
        host.signIn(ADA, "Secret123");
        Activity main = host.current;
        for (int i = 0; i < 6; i++) Phone.pressVolumeKey(host);
        host.until(this::alarmOpen);
        assertTestAlarm(-1);
        answerPin("1234");
        host.until(() -> closed() == 1);
        assertEquals(1, closed());

        host.current = main;
        ((ListView) host.view("left_drawerlist")).getChildAt(2).performClick();
        host.settle(500).click("test_alert_button").until(this::alarmOpen);
        assertTestAlarm(-1);
    }
}
