package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class AlertTest {
    private static final String ADA = "ada@example.org";
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    /** Signed in, and the trial period that the sign-in started has run out. */
    private void signInMonitored() throws Exception {
        host.signIn(ADA, "Secret123");
        while (TestAlertCommence.getInstance().getCommencePeriodLeft(host.current) > 0) host.settle(500);
        host.settle(300);
    }

    private void slide() throws Exception {
        SeekBar bar = (SeekBar) host.view("slide_to_activate_seekbar");
        for (int p = 20; p <= 100; p += 20) bar.setProgress(p);
        host.settle(1500);
    }

    private void answerPin(String pin) throws Exception {
        host.current.onBackPressed();
        host.settle(300).click("safe_yes_button");
        host.type("pin_code_edit", pin).click("pin_code_ok").settle(1500);
    }

    @Test
    public void slideRaisesTheProfileAlertAndThePinClosesIt() throws Exception {
        signInMonitored();
        slide();
        assertEquals(DeterrentAlertActivity_.class, host.current.getClass());
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"trigger_type\":\"1\""));
        answerPin("1234");
        assertEquals(ActionActivity_.class, host.current.getClass());
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("closed_at"));
    }

    @Test
    public void duressPinShowsLoggedOutWhoseBackKeyAsksThePin() throws Exception {
        signInMonitored();
        slide();
        answerPin("4321");
        assertEquals(LoggedOutActivity_.class, host.current.getClass());
        assertTrue(host.current.getIntent().getBooleanExtra("ALARM", false));
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"trigger_type\":\"7\""));
        host.current.onBackPressed();
        host.settle(300).type("pin_code_edit", "1234").click("pin_code_ok").settle(1500);
        assertEquals(ActionActivity_.class, host.current.getClass());
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("closed_at"));
    }

    @Test
    public void wrongPinKeepsTheAlertOpen() throws Exception {
        signInMonitored();
        slide();
        answerPin("9999");
        assertEquals(DeterrentAlertActivity_.class, host.current.getClass());
        assertTrue(host.view("pin_code_error").isShown());
        assertTrue(StubServer.stateOf(ADA), !StubServer.stateOf(ADA).contains("closed_at"));
    }

    @Test
    public void fiveVolumePressesRaiseTheAlert() throws Exception {
        signInMonitored();
        for (int i = 0; i < 6; i++) Phone.pressVolumeKey(host);
        host.settle(1000);
        assertEquals(DeterrentAlertActivity_.class, host.current.getClass());
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"trigger_type\":\"9\""));
    }

    @Test
    public void settingsTestAlertOpensTheTestAlarm() throws Exception {
        host.signIn(ADA, "Secret123");
        ListView menu = (ListView) host.view("left_drawerlist");
        menu.getChildAt(2).performClick();
        host.settle(500).click("test_alert_button").settle(1000);
        assertEquals(AlarmActivity_.class, host.current.getClass());
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"test\":true"));
    }

    @Test
    public void shakeRaisesTheAlert() throws Exception {
        signInMonitored();
        Phone.shake(host, 3000);
        host.settle(1500);
        assertEquals(DeterrentAlertActivity_.class, host.current.getClass());
        assertTrue(StubServer.stateOf(ADA), StubServer.stateOf(ADA).contains("\"trigger_type\":\"2\""));
    }

    @Test
    public void pressAndHoldInTheTrialPeriodRaisesATestAlarm() throws Exception {
        host.signIn(ADA, "Secret123");
        host.click("switchImageView");
        host.view("alertButton").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        host.settle(1500);
        assertEquals(AlarmActivity_.class, host.current.getClass());
        assertTrue(host.current.getIntent().getBooleanExtra("isTestAlarm", false));
    }
}
