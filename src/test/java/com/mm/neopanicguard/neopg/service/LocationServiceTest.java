package com.mm.neopanicguard.neopg.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.neopg.ServerState;
import com.mm.neopanicguard.stubserver.StubServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class LocationServiceTest {
    private static final String ADA = "ada@example.org";
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    @Test
    public void theMainScreenTracksThePhoneAndWarnsWhenGpsOrDataIsLost() throws Exception {
        Phone.fix(51.5079, -0.1281);
        host.signIn(ADA, "Secret123");
        host.until(() -> StubServer.stateOf(ADA).contains("\"lat\":\"51.5079\""));
        String state = StubServer.stateOf(ADA);
        assertTrue(state, state.contains("\"lat\":\"51.5079\""));
        // the device state goes out 10 s after LocationService_ starts, then every 20 s
        host.until(() -> ServerState.of(ADA, "deviceState") != null);
        assertNotNull(ServerState.of(ADA, "deviceState"));

        LocationManager lm = (LocationManager) host.current.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.current.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        host.settle(300);
        assertTrue(host.dialogText(), host.dialogText().contains("Location is off"));
        host.tap("Cancel");
        host.current.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        host.settle(300);
        assertTrue(host.dialogText(), host.dialogText().contains("data connection was lost"));
        // a second start command keeps the service's one wake lock, which the stop releases
        ServiceController<? extends Service> tracking = host.services.get(LocationService_.class);
        Field held = LocationService.class.getDeclaredField("wakeLockService");
        held.setAccessible(true);
        PowerManager.WakeLock first = (PowerManager.WakeLock) held.get(tracking.get());
        tracking.startCommand(0, 2);
        tracking.destroy();
        assertFalse(first.isHeld());
    }
}
