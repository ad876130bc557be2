package com.mm.neopanicguard.neopg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mm.neopanicguard.neopg.service.LocationService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.GpsStatusLocationManager.class)
public class ApplicationTest {
    private final Host host = new Host();

    @Test
    public void signingInWithInReachOnPostsTheConnectionLossAndStoppingTrackingHidesIt() throws Exception {
        // A fresh process: the manager's flag lives in a static, which an earlier class in this sandbox may have set.
        com.zendevan.inreachapp.service.InReachManagerPG.INSTANCE.hideNoConnectionNotification(org.robolectric.RuntimeEnvironment.getApplication());
        host.signIn("linus@example.org", "Button42");
        host.until(() -> texts().contains("Connection to the inReach device was lost."));   // posted from sign-in's thread
        assertEquals(1, texts().stream().filter("Connection to the inReach device was lost."::equals).count());
        host.current.stopService(new Intent(host.current, LocationService_.class));   // as sign-out does
        host.settle(100);
        assertTrue(texts().isEmpty());
    }

    private List<String> texts() {
        NotificationManager nm = (NotificationManager) host.current.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))).collect(Collectors.toList());
    }
}
