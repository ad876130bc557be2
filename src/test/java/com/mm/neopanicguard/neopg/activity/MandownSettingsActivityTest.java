package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.receiver.MandownSensorEvent;
import com.mm.neopanicguard.neopg.sensormanagment.FallingSensorManager;
import com.mm.neopanicguard.neopg.sensormanagment.TestFallsActivity;
import com.mm.neopanicguard.neopg.service.MandownService;
import com.mm.neopanicguard.neopg.service.MandownService_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class MandownSettingsActivityTest {
    private final Host host = new Host();
    private Activity main;

    /** Each test is a new process on a phone: the app's process-wide fall detector starts afresh. */
    @Before
    public void newProcess() throws Exception {
        Field f = FallingSensorManager.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signed in, Settings → man-down toggle on. */
    private Host mandownOn() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        main = host.current;
        MainActivity m = (MainActivity) main;
        m.selectItem(m.sideMenuAdapter.getSettingsIndex());
        return host.settle(300).click("mandown_active_button");
    }

    /** Settings → man-down row → the settings screen. */
    private Host openSettings() throws Exception {
        return host.click("mandown_profile_edit").settle(300);
    }

    /** The settings screen closed: the main screen comes back to the front. */
    private void backToMain() throws Exception {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        host.current = main;
        host.settle(100);
    }

    /** Non-movement on at 1 minute, saved; man-down off and on again starts the service on the new settings. */
    private Host oneMinuteNonMovement() throws Exception {
        mandownOn();
        openSettings();
        ((SeekBar) host.view("non_movement_seek_bar")).setProgress(0);
        host.click("nonmovement_enable").click("save_button");
        host.current = main;
        return host.click("mandown_active_button").click("mandown_active_button");
    }

    /** The service's minute countdown, its real-time timer stopped: the test gives the seconds. */
    private TimerTask countdown() throws Exception {
        Field f = MandownService.class.getDeclaredField("mandownTimerTask");
        f.setAccessible(true);
        TimerTask task = (TimerTask) f.get(host.services.get(MandownService_.class).get());
        ((Timer) field(task, "mTimer")).cancel();
        return task;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private SharedPreferences mandownPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pg_mandown_preferences", Context.MODE_PRIVATE);
    }

    private boolean mandownListening() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(sm).getListeners().stream().anyMatch(l -> l instanceof MandownSensorEvent);
    }

    @Test
    public void saveWritesTheSettingsAndRestoreTakesTheServersSensitivity() throws Exception {
        mandownOn();
        openSettings();
        assertTrue(host.current instanceof MandownSettingsActivity_);
        ((SeekBar) host.view("sensitivity_seek_bar")).setProgress(4);
        ((SeekBar) host.view("non_movement_seek_bar")).setProgress(0);
        ((SeekBar) host.view("falling_time")).setProgress(400);
        host.click("nonmovement_enable").click("save_button");
        assertEquals(5, mandownPrefs().getInt("sensitivity", 0));
        assertEquals(1, mandownPrefs().getInt("minutes", 0));
        assertTrue(mandownPrefs().getBoolean("nonmovement-enabled", false));
        assertEquals(500, Storage.getInstance(main).getFallingDelay());

        host.current = main;
        openSettings().click("reset_mandown_button");
        // The server's seeded man-down sensitivity is 3.
        assertEquals("3", ((TextView) host.view("shake_strength_text_view")).getText().toString());
    }

    @Test
    public void theToggleStartsAndStopsTheMandownService() throws Exception {
        mandownOn();
        assertTrue(host.services.containsKey(MandownService_.class));
        assertTrue(mandownListening());
        host.click("mandown_active_button");
        assertFalse(host.services.containsKey(MandownService_.class));
        assertFalse(mandownListening());
    }

    @Test
    public void noMovementForTheSetMinutesRaisesTheMandownAlert() throws Exception {
        oneMinuteNonMovement();
        TimerTask task = countdown();
        for (int second = 0; second < 60; second++) task.run();
        host.until(() -> host.current != main);
        assertTrue(host.current != main && host.current.getIntent().getBooleanExtra("mandown", false));
    }

    @Test
    public void movementRestartsTheNonMovementCount() throws Exception {
        oneMinuteNonMovement().settle(5100);   // the movement listener ignores its first 5 s
        TimerTask task = countdown();
        for (int second = 0; second < 40; second++) task.run();
        Phone.move(0, 0, 9.8f);
        Phone.move(40, 0, 9.8f);
        host.until(() -> field(task, "seconds").equals(60));
        assertEquals(60, field(task, "seconds"));
        assertEquals(main, host.current);
    }

    @Test
    public void aJoltOverTheSensitivitysThresholdOpensTheAlarm() throws Exception {
        mandownOn();
        openSettings();
        // Sensitivity 5 gives an impact threshold of 20; the default 3 would give 60.
        ((SeekBar) host.view("sensitivity_seek_bar")).setProgress(4);
        host.click("impact_enable").click("save_button");
        backToMain();
        host.settle(5100);
        Phone.move(0, 0, 9.8f);
        Phone.move(30, 0, 9.8f);
        host.settle(300);
        assertEquals(AlarmActivity_.class, host.current.getClass());
    }

    @Test
    public void theSameJoltIsNoImpactAtTheDefaultSensitivity() throws Exception {
        mandownOn();
        openSettings();
        host.click("impact_enable").click("save_button");
        backToMain();
        host.settle(5100);
        Phone.move(0, 0, 9.8f);
        Phone.move(30, 0, 9.8f);
        host.settle(300);
        assertEquals(main, host.current);
    }

    @Test
    public void aFallThenAnImpactRaisesTheMandownAlert() throws Exception {
        mandownOn();
        Phone.move(0, 0, 0.2f);
        Thread.sleep(300);
        Phone.move(0, 0, 30);
        PowerManager.WakeLock fallLock = ShadowPowerManager.getLatestWakeLock();
        host.settle(300);
        assertEquals(AlarmActivity_.class, host.current.getClass());
        assertTrue(host.current.getIntent().getBooleanExtra("mandown", false));
        // the fall's wake lock ends by itself within 10 minutes
        assertEquals("asdasd", shadowOf(fallLock).getTag());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertFalse(fallLock.isHeld());
    }

    @Test
    public void anImpactSoonerThanTheFallTimeIsNoFall() throws Exception {
        mandownOn();
        Phone.move(0, 0, 0.2f);
        Phone.move(0, 0, 30);
        host.settle(300);
        assertEquals(main, host.current);
    }

    @Test
    public void theFallSettingsTestButtonOpensTheFallLog() throws Exception {
        host.signIn("ada@example.org", "Secret123");
        host.start(new Intent(host.current, FallingSettingsActivity_.class));
        host.click("test");
        assertEquals(TestFallsActivity.class, host.current.getClass());
        assertFalse(host.current.isFinishing());
    }
}
