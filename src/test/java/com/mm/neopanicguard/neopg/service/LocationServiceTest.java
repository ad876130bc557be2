package com.mm.neopanicguard.neopg.service;

import static org.junit.Assert.assertTrue;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;
import com.mm.neopanicguard.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class LocationServiceTest {
    private final Host host = new Host();

    @After
    public void freshServer() {
        StubServer.stop();
    }

    @Test
    public void theMainScreenTracksThePhone() throws Exception {
        Phone.fix(51.5079, -0.1281);
        host.signIn("ada@example.org", "Secret123");
        String state = StubServer.stateOf("ada@example.org");
        assertTrue(state, state.contains("\"lat\":\"51.5079\""));
    }
}
