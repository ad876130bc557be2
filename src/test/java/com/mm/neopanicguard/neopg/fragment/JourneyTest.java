package com.mm.neopanicguard.neopg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.ServerState;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.ConfirmJourneyActivity_;
import com.mm.neopanicguard.neopg.activity.DestinationPickerActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.GpsStatusLocationManager.class, Phone.Geocoding.class})
public class JourneyTest {
    private static final String ADA = "ada@example.org";
    private static final LatLng PARLIAMENT_SQUARE = new LatLng(51.5007, -0.1268);
    private static final LatLng BANK = new LatLng(51.5138, -0.0984);
    private final Host host = new Host();

    @After
    public void freshState() {
        for (ServiceController<?> c : host.services.values()) c.destroy();
        Session.clearJourneyStatus();
        Session.clearJourneyMeeting();
        Session.appState = Storage.AppState.TRACK;
        Phone.Geocoding.address = null;
        Phone.Geocoding.offline = false;
        StubServer.stop();
    }

    /** Signed in, Journey tab, the two points picked, start pressed. */
    private Host plan(LatLng destination) throws Exception {
        host.signIn(ADA, "Secret123").click("btn_journey");
        Session.startPoint.setPlace(-1, null, "Parliament Square", PARLIAMENT_SQUARE);
        Session.destinationPoint.setPlace(-1, null, "Destination", destination);
        return host.click("start_button").settle(500);
    }

    private List<String> errorsShown() {
        List<String> shown = new ArrayList<>();
        for (Fragment f : ((ActionActivity_) host.current).getSupportFragmentManager().getFragments())
            if (f instanceof ShowErrorFragment) shown.add(((TextView) ((ShowErrorFragment) f).getDialog().findViewById(android.R.id.message)).getText().toString());
        return shown;
    }

    @Test
    public void aJourneyUnder100MetresIsRefused() throws Exception {
        plan(new LatLng(51.5011, -0.1268));
        assertTrue(errorsShown().contains(host.current.getString(R.string.increase_distance)));
        assertTrue(host.current instanceof ActionActivity_);
    }

    @Test
    public void theCameraPicksThePointUnderThePinWithTheGeocodersAddress() throws Exception {
        Phone.Geocoding.address = "Parliament Square, London SW1P 3BD";
        host.signIn(ADA, "Secret123");
        Phone.fix(PARLIAMENT_SQUARE.latitude, PARLIAMENT_SQUARE.longitude);
        // The geocoder answers on a background thread
        host.settle(1500).click("btn_journey").click("current_location_button").until(() -> Phone.Geocoding.address.equals(text("start_edit_text")));
        assertEquals(Phone.Geocoding.address, text("start_edit_text"));
        host.click("start_button");   // the destination picked is where the phone stands
        assertTrue(errorsShown().contains(host.current.getString(R.string.increase_distance)));
        Phone.Geocoding.offline = true;
        host.click("start_text_view").until(() -> errorsShown().contains(host.current.getString(R.string.lost_data_connection)));
        assertTrue(errorsShown().contains(host.current.getString(R.string.lost_data_connection)));
    }

    /** The picker's first row, where the phone stands, becomes the start point when no saved place is near. */
    @Test
    public void thePickersMyLocationRowBecomesTheStartPoint() throws Exception {
        host.signIn(ADA, "Secret123");
        Phone.fix(BANK.latitude, BANK.longitude);
        host.settle(1500).click("btn_journey").click("start_text_view").click("start_edit_text");
        assertTrue(host.current instanceof DestinationPickerActivity_);
        ListView points = (ListView) host.view("points_list_view");
        points.getAdapter().getView(0, null, points).performClick();
        host.settle(300);
        assertTrue(host.current instanceof ActionActivity_);
        assertEquals(BANK, Session.startPoint.latLng);
    }

    /** The journey planned to the bank, confirmed and started; trackingSeconds is the journey's rate. */
    private Host startJourney(int trackingSeconds) throws Exception {
        plan(BANK);
        SettingsResponse settings = Session.getInstance().getSettingsResponse();
        settings.getData().tracking_level_high = trackingSeconds;
        Session.getInstance().setSettingsResponse(settings);
        assertTrue(host.current instanceof ConfirmJourneyActivity_);
        // The server's answer (a background thread) brings the main screen back
        return host.click("start_journey").click("button2").until(() -> host.current instanceof ActionActivity_ && Session.isJourneyStart);
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private List<?> locations() throws Exception {
        return (List<?>) ((Map<?, ?>) ServerState.of(ADA, "journey")).get("locations");
    }

    private List<String> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) titles.add(String.valueOf(shadowOf(n).getBigText()));
        return titles;
    }

    @Test
    public void aStartedJourneyIsCancelledWithThePin() throws Exception {
        startJourney(10);
        assertNotNull(ServerState.of(ADA, "journey"));
        assertTrue(host.current instanceof ActionActivity_);
        assertTrue(Session.isJourneyStart);
        host.click("btn_journey").click("start_button").click("safe_yes_button").type("pin_code_edit", "1234").click("pin_code_ok").until(() -> ServerState.of(ADA, "journey") == null);
        assertNull(ServerState.of(ADA, "journey"));
        assertEquals("cancelled", ((Map<?, ?>) ((List<?>) ServerState.of(ADA, "history")).get(0)).get("status"));
        assertFalse(Session.isJourneyStart);
    }

    @Test
    public void enteringAndLeavingADangerZoneIsNotifiedDuringAJourney() throws Exception {
        startJourney(1);
        String zone = "High risk - Riverside underpass";
        String in = host.current.getString(R.string.danger_zone_in).replace("{zonename}", zone);
        String out = host.current.getString(R.string.danger_zone_out).replace("{zonename}", zone);
        Phone.fix(51.5079, -0.1231);   // inside the seeded zone
        // The zones come from the server on a background thread
        host.pass(1000).until(() -> notifications().contains(in));
        assertTrue(notifications().toString(), notifications().contains(in));
        Phone.fix(51.5007, -0.1268);
        // The service checks zones at most every 5 s of the real clock (Calendar), on the next fix after that.
        host.until(() -> notifications().contains(out));
        assertTrue(notifications().toString(), notifications().contains(out));
        assertNotNull(ServerState.of(ADA, "journey"));
    }

    @Test
    public void aZoneAnswerWithoutZonesLeavesTheJourneyTracking() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server-seed.json")), "UTF-8")).getAsJsonObject();
        seed.remove("zones");
        Path noZones = Files.createTempFile("seed", ".json");
        Files.write(noZones, seed.toString().getBytes("UTF-8"));
        System.setProperty("stubserver.seed", noZones.toString());
        try {
            startJourney(1);
            // the service fetches the missing zones again on this fix
            Phone.fix(51.5079, -0.1231);
            host.pass(1000).until(() -> !locations().isEmpty());
            assertFalse(locations().isEmpty());
            assertTrue(host.current instanceof ActionActivity_);
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    @Test
    public void theDistanceIsShownAndWithin50MetresTheJourneyEnds() throws Exception {
        startJourney(1);
        Phone.fix(51.5228, -0.0984);   // 1 km north of the bank
        host.pass(1000).until(() -> !locations().isEmpty());   // the service sends the fix on a background thread
        assertEquals("1.0km", text("tv_journey_button_distance"));
        assertFalse(locations().isEmpty());
        Phone.fix(51.5134, -0.0984);   // 45 m short of the bank
        host.pass(1000);
        assertTrue(notifications().toString(), notifications().contains(host.current.getString(R.string.reach_point)));
        // The main screen takes over from the notification with are-you-safe and ends the journey (a background thread)
        host.until(() -> ServerState.of(ADA, "journey") == null);
        assertNull(ServerState.of(ADA, "journey"));
        assertEquals("completed", ((Map<?, ?>) ((List<?>) ServerState.of(ADA, "history")).get(0)).get("status"));
        assertTrue(host.view("safe_yes_button").isShown());
        host.click("safe_yes_button");
        assertFalse(Session.isJourneyStart);
    }

    @Test
    public void aMeetingAddedOnTheConfirmScreenRunsWithTheJourney() throws Exception {
        plan(BANK);
        host.click("start_journey").click("button1").type("notes_edit_text", "Meeting at the bank").click("start_journey")
                .until(() -> ServerState.of(ADA, "meeting") != null && Session.isJourneyMeetingRunning());
        assertNotNull(ServerState.of(ADA, "journey"));
        @SuppressWarnings("unchecked")
        Map<String, Object> meeting = (Map<String, Object>) ServerState.of(ADA, "meeting");
        assertEquals("Meeting at the bank", meeting.get("notes"));
        assertTrue(Session.isJourneyMeetingRunning());
    }
}
