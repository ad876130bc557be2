package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mm.neopanicguard.neopg.Host;
import com.mm.neopanicguard.neopg.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class ShowInterestActivityTest {
    private final Host host = new Host();

    @Test
    public void showInterestLoadsItsPage() throws Exception {
        host.launch().until(() -> host.current instanceof LoggedOutActivity_).click("show_interest_button");
        assertEquals(ShowInterestActivity_.class, host.current.getClass());
        assertEquals("https://help.example/show-interest/?en", shadowOf((WebView) host.view("webView")).getLastLoadedUrl());
    }
}
