package com.mm.neopanicguard.neopg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mm.neopanicguard.neopg.activity.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PGFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push message with that data to the service the manifest names for Firebase's messaging action. */
    private void push(String key, String value) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name).putExtra(key, value);
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    private Intent opens(int id) {
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensItsLinkOrTheNotificationScreen() throws Exception {
        push("content", "{\"title\":\"NOTIFICATION\",\"body\":\"Drill at noon\",\"acme2\":{\"link\":\"https://guardservice.example/news/1\"}}");
        push("content", "{\"title\":\"WV_NOTIFICATION\",\"body\":\"Read the news\"}");
        Notification link = shadowOf(notifications).getNotification(PGFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Drill at noon", shadowOf(link).getContentText().toString());
        assertEquals(Uri.parse("https://guardservice.example/news/1"), opens(PGFirebaseMessagingService.NOTIFICATION_ID).getData());
        assertEquals(NotificationActivity.class.getName(), opens(PGFirebaseMessagingService.WV_NOTIFICATION_ID).getComponent().getClassName());
    }

    @Test
    public void messageWithoutContentIsDropped() throws Exception {
        push("message", "{\"title\":\"NOTIFICATION\",\"body\":\"Drill at noon\"}");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
