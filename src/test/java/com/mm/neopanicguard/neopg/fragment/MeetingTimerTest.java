package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.ServerState;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.LoggedOutActivity_;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.service.MeetingTimerService_;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class MeetingTimerTest {
    private static final String ADA = "ada@example.org";
    private final Host host = new Host();

    @After
    public void freshServer() {
        for (ServiceController<?> c : host.services.values()) c.destroy();
        StubServer.stop();
    }

    /** Signed in, Meeting tab, the picker set to hours:minutes, OK, the notes typed, start. */
    private Host startMeeting(int hours, int minutes, String notes) throws Exception {
        return startMeeting(hours, minutes, notes, false);
    }

    private Host startMeeting(int hours, int minutes, String notes, boolean manDown) throws Exception {
        host.signIn(ADA, "Secret123").click("btn_meeting");
        MeetingFragment picker = (MeetingFragment) ((ActionActivity_) host.current).getSupportFragmentManager().findFragmentByTag("MeetingFragment");
        picker.timePicker.setCurrentHour(hours);
        picker.timePicker.setCurrentMinute(minutes);
        picker.mandown.setChecked(manDown);
        host.click("submit_meting_button");
        host.type("notes_edit_text", notes).click("submit_button");
        // The timer service and screen start once the server has the meeting (a background thread)
        return host.until(() -> host.services.containsKey(MeetingTimerService_.class) && host.current.findViewById(R.id.timer_text_view) != null
                || errorsShown().contains(host.current.getString(R.string.please_add_meeting_notes)));
    }

    private String timer() {
        return ((TextView) host.view("timer_text_view")).getText().toString();
    }

    /** Plays the clock forward: the running meeting (or its man-down count) has that many seconds left.
     *  The service counts on a java.util.Timer, in real time, which Robolectric's clock does not move. */
    private void secondsLeft(String timer, int seconds) throws Exception {
        Object service = host.services.get(MeetingTimerService_.class).get();
        Field task = service.getClass().getSuperclass().getDeclaredField(timer);
        task.setAccessible(true);
        Object t = task.get(service);
        Field left = t.getClass().getDeclaredField("seconds");
        left.setAccessible(true);
        left.setInt(t, seconds);
    }

    private List<String> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) texts.add(String.valueOf(shadowOf(n).getContentText()));
        return texts;
    }

    /** The messages of the error dialogs on the screen. */
    private List<String> errorsShown() {
        List<String> shown = new ArrayList<>();
        for (Fragment f : ((ActionActivity_) host.current).getSupportFragmentManager().getFragments())
            if (f instanceof ShowErrorFragment) shown.add(((TextView) ((ShowErrorFragment) f).getDialog().findViewById(android.R.id.message)).getText().toString());
        return shown;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> serverMeeting() throws Exception {
        return (Map<String, Object>) ServerState.of(ADA, "meeting");
    }

    @Test
    public void aMeetingCountsDownAndExtendingTellsTheServer() throws Exception {
        startMeeting(0, 10, "Viewing a flat").until(() -> timer().startsWith("00:09:5"));
        String left = timer();
        assertTrue(left, left.startsWith("00:09:5"));
        assertEquals("Viewing a flat", serverMeeting().get("notes"));
        assertEquals(600L, serverMeeting().get("timer"));
        // The service's own timer shows it on its next tick; the server hears of it from a background thread
        host.click("add15m_button").until(() -> timer().startsWith("00:24:5") && serverMeeting().get("timer").equals(1500L));
        left = timer();
        assertTrue(left, left.startsWith("00:24:5"));
        assertEquals(1500L, serverMeeting().get("timer"));   // 10 + 15 minutes
    }

    @Test
    public void notesAreRequired() throws Exception {
        startMeeting(0, 10, "  ").settle(1500);   // time for a meeting that should not start
        assertTrue(errorsShown().contains(host.current.getString(R.string.please_add_meeting_notes)));
        assertFalse(host.services.containsKey(MeetingTimerService_.class));
        assertNull(serverMeeting());
    }

    @Test
    public void extendingPastADayIsRefused() throws Exception {
        startMeeting(23, 30, "Night shift").until(() -> timer().startsWith("23:29")).click("add1h_button");
        assertEquals(host.current.getString(R.string.max_time_meeting), ShadowToast.getTextOfLatestToast());
        assertEquals(84600L, serverMeeting().get("timer"));
    }

    @Test
    public void aMinuteLeftWarnsAndExpiryRaisesTheAlert() throws Exception {
        startMeeting(0, 10, "Viewing a flat");
        secondsLeft("meetingTimerTask", 62);
        String expected = host.current.getString(R.string.meeting_time_expires).replace("{seconds}", "60");
        host.until(() -> notifications().contains(expected));
        assertTrue(notifications().contains(expected));
        secondsLeft("meetingTimerTask", 2);
        String expired = host.current.getString(R.string.meeting_time_expired);
        host.until(() -> notifications().contains(expired) && !host.services.containsKey(MeetingTimerService_.class) && !(host.current instanceof ActionActivity_));
        assertTrue(notifications().contains(expired));
        assertFalse(host.services.containsKey(MeetingTimerService_.class));
        System.out.println("[test] alert screen " + host.current.getClass().getSimpleName());
        assertFalse(host.current instanceof ActionActivity_);
    }

    @Test
    public void manDownRaisesTheAlertAfterTheMinutesWithoutMovement() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("pg_mandown_preferences", 0).edit()
                .putBoolean(Mandown.NON_MOVEMENT_ENABLED, true).putInt(Mandown.NON_MOVEMENT_MINUTES_FIELD, 1).commit();
        startMeeting(0, 10, "Viewing a flat", true);
        secondsLeft("mandownTimerTask", 2);
        host.until(() -> !host.services.containsKey(MeetingTimerService_.class) && !(host.current instanceof ActionActivity_));
        assertFalse(host.services.containsKey(MeetingTimerService_.class));
        assertFalse(host.current instanceof ActionActivity_);
    }

    @Test
    public void cancellingWithThePinStopsTheMeeting() throws Exception {
        startMeeting(0, 10, "Viewing a flat").click("button_cancel_meeting").click("safe_yes_button");
        host.type("pin_code_edit", "1234").click("pin_code_ok").until(() -> serverMeeting() == null);
        assertFalse(host.services.containsKey(MeetingTimerService_.class));
        assertNull(serverMeeting());
        assertEquals("cancelled", ((Map<?, ?>) ((List<?>) ServerState.of(ADA, "history")).get(0)).get("status"));
    }

    @Test
    public void theDuressPinCancelsAndRaisesTheAlarm() throws Exception {
        startMeeting(0, 10, "Viewing a flat").click("button_cancel_meeting").click("safe_yes_button");
        host.type("pin_code_edit", "4321").click("pin_code_ok").until(() -> serverMeeting() == null && host.current instanceof LoggedOutActivity_);
        assertNull(serverMeeting());
        assertTrue(host.current instanceof LoggedOutActivity_);
        assertTrue(host.current.getIntent().getBooleanExtra("ALARM", false));
    }
}
