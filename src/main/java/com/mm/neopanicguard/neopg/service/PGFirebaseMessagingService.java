/*
 * Turns Firebase data messages into system notifications. The "content" data value is parsed as
 * JSON, and only the titles NOTIFICATION and WV_NOTIFICATION produce a notification, which shows
 * the "body" text. Tapping the notification opens the link from the nested "acme2" object in a
 * viewer app, or opens NotificationActivity when there is no link. Each of the two titles posts
 * under its own fixed id, so a newer message replaces the older one of the same kind.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.NotificationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PGFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = PGFirebaseMessagingService.class.getSimpleName();
    /**
     * Fixed ids: a second NOTIFICATION message replaces the one shown under id 2, and
     * WV_NOTIFICATION likewise uses id 3, so at most one of each is visible.
     */
    public static final int NOTIFICATION_ID = 2;
    public static final int WV_NOTIFICATION_ID = 3;


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();

        // A message without a "content" key is dropped.
        String content = data.get("content");
        if (content == null) return;

        try {
            // getString throws JSONException when "title" is absent or the content is not a JSON
            // object; the outer catch then drops the message, e.g.
            // {"title":"NOTIFICATION","body":"Hi"} passes but {"body":"Hi"} does not.
            JSONObject json = new JSONObject(content);
            String title = json.getString("title");
            String message;
            PendingIntent contentIntent;
            NotificationManager notificationManager;

            if (title.equals("NOTIFICATION") || title.equals("WV_NOTIFICATION")) {
                    // A missing "body" also throws and drops the whole message, even when a link
                    // is present.
                    message = json.getString("body");
                    String url = "";
                    // Any failure reading "acme2" leaves url empty, so the notification is still
                    // posted and falls back to NotificationActivity.
                    try {
                        JSONObject acme2 = json.getJSONObject("acme2");
                        // NOTIFICATION reads the "link" key and WV_NOTIFICATION reads "url";
                        // optString yields "" for a missing key, which counts as no link.
                        url = acme2.optString("NOTIFICATION".equals(title) ? "link" : "url");
                    } catch (Exception ignored) {

                    }

                Intent intent;
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(this, NotificationActivity.class);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT makes a matching existing pending intent
                // get updated rather than duplicated.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                // On Android 8 and later the notification only appears if a channel with this id
                // exists. Because it is ongoing, the user cannot swipe it away, but auto-cancel
                // removes it when it is tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.panicguard.channel")
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker(message)
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                // The title is checked again only to pick the notification id; the builder is the
                // same for both kinds.
                if (title.equals("NOTIFICATION")) {
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                } else if (title.equals("WV_NOTIFICATION")) {
                    notificationManager.notify(WV_NOTIFICATION_ID, builder.build());
                }
            }
        } catch (JSONException e){
            // Malformed JSON is only logged, and no notification is shown.
            e.printStackTrace();
        }
    }
}
