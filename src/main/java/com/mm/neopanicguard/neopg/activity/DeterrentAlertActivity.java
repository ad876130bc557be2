/*
 * Alert screen that shows the signed-in user's first name and avatar and shows or hides the video
 * label according to the session flag. While the screen is visible, it starts accelerometer
 * tracking when the alarm flag is set. When video recording is on, it also listens for the
 * video-uploaded broadcast, which switches the sending label to the sent text. onStop stops
 * tracking and unregisters the receiver, and both cancel actions just behave like the back key.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.CircleTransform;
import com.mm.neopanicguard.neopg.util.L;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class DeterrentAlertActivity extends BaseAlertActivity {

    /**
     * Non-null only while registered: onResume checks it to avoid registering twice, and onStop
     * sets it back to null after unregistering.
     */
    VideoUploaderReceiver uploaderReceiver;

    TextView videoSendingTextView;
    TextView account_name_text_view;
    TextView alert_text_view;
    TextView gps_text_view;
    TextView video_text_view;
    LinearLayout video_text_layout;

    ImageView avatarImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    void redrawIcons() {
        // Reads the session flag on every call, so calling this again after the flag changes
        // brings the label up to date.
        if (Session.PROFILE_VIDEORECORDING) {
            video_text_view.setVisibility(View.VISIBLE);

        } else {
            video_text_view.setVisibility(View.GONE);

        }
    }

    void updateAvatar() {
        String avatarPath = "file://" + Storage.getInstance(getApplicationContext()).getAvatarPath();
        Uri pathUri = Uri.parse(avatarPath);
        Picasso.get().load(pathUri).transform(new CircleTransform()).memoryPolicy(MemoryPolicy.NO_CACHE).into
                (avatarImageView);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Session.PROFILE_ALARM) {
            startAccelerometerTracking(true);
        }

        if (Session.PROFILE_VIDEORECORDING && uploaderReceiver == null) {
            uploaderReceiver = new VideoUploaderReceiver();
            // Registered in onResume but unregistered in onStop, so a resume after a pause without
            // a stop keeps the receiver that is already registered.
            registerReceiver(uploaderReceiver, new IntentFilter("com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED"));
        }
    }

    void initViews() {
        try {
            // A null first or last name is replaced by an empty string and written back to the
            // session, so later reads get a string instead of null.
            if (Session.getInstance().getLoginResponse().getLoginData().getFirstname() == null) {
                LoginResponse login = Session.getInstance().getLoginResponse();
                login.getLoginData().setFirstname("");
                Session.getInstance().setLoginResponse(login);
            }

            if (Session.getInstance().getLoginResponse().getLoginData().getLastname() == null) {
                LoginResponse login = Session.getInstance().getLoginResponse();
                login.getLoginData().setLastname("");
                Session.getInstance().setLoginResponse(login);
            }
            // Only the first name is shown, although the last name is also normalized above.
            account_name_text_view.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());
        } catch (Exception e) {
            // Any exception in the lookup chain, such as a missing login response, is only logged,
            // and the label keeps its previous text.
            L.e(e.getMessage());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tracking is stopped on every stop, whether or not onResume started it.
        stopAccelerometerTracking();
        if (uploaderReceiver != null) {
            try {
                unregisterReceiver(uploaderReceiver);
                uploaderReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void cancelAlert() {
        // Both cancel handlers do the same thing as pressing back.
        onBackPressed();
    }

    void cancelAlertWithTextView() {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }

    public class VideoUploaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so this runs on the main thread and sets the sending
            // label to the sent text on each broadcast.
            videoSendingTextView.setText(
                    getResources().getString(R.string.sent_text));
        }
    }
}
