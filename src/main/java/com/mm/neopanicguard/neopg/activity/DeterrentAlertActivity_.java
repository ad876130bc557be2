/*
 * Prepares the alert screen around DeterrentAlertActivity's own onCreate. Before the base onCreate
 * runs, it injects the helpers, the camera manager, apiAction and three boolean extras. After the
 * alert layout is set, it binds the labels, the avatar and the two cancel views, then runs the
 * setup steps in order. The dialog and progress methods are sent to the main thread. The nested
 * IntentBuilder_ starts the screen from a Context or a fragment and writes the three extras under
 * the same keys that injectExtras_ reads.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeterrentAlertActivity_
    extends DeterrentAlertActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view listeners; each setContentView overload fires it, so views are
     * bound again whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so the listener registration inside init_ goes to this activity's own
        // notifier; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // cameraManager, the other helpers and the extras are all set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting activity_alert fires onViewChanged; the view fields and the setup steps depend
        // on this call, so they happen only after the base onCreate.
        setContentView(R.layout.activity_alert);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The base call runs first so the new views exist before the listeners look them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier current at this point, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong view type fails at the
        // caller's cast.
        return ((T) findViewById(id));
    }

    /**
     * Each overload returns a fresh builder; the fragment variants make startForResult return the
     * result to that fragment.
     */
    public static DeterrentAlertActivity_.IntentBuilder_ intent(Context context) {
        return new DeterrentAlertActivity_.IntentBuilder_(context);
    }

    public static DeterrentAlertActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DeterrentAlertActivity_.IntentBuilder_(fragment);
    }

    public static DeterrentAlertActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new DeterrentAlertActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from activity_alert leaves its field null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        videoSendingTextView = ((TextView) hasViews.internalFindViewById(R.id.video_sending_text_view));
        account_name_text_view = ((TextView) hasViews.internalFindViewById(R.id.account_name_text_view));
        alert_text_view = ((TextView) hasViews.internalFindViewById(R.id.alert_text_view));
        gps_text_view = ((TextView) hasViews.internalFindViewById(R.id.gps_text_view));
        video_text_view = ((TextView) hasViews.internalFindViewById(R.id.video_text_view));
        video_text_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.video_text_layout));
        avatarImageView = ((ImageView) hasViews.internalFindViewById(R.id.avatarImageView));
        // The two cancel views are kept only as locals; each gets a click listener only if the
        // layout contains it, one calling cancelAlert and the other cancelAlertWithTextView.
        View view_4 = hasViews.internalFindViewById(R.id.cancel_alert_layout);
        View view_5 = hasViews.internalFindViewById(R.id.tv_cancel_alert);
        if (view_4!= null) {
            view_4.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelAlert();
                }
            }
);
        }
        if (view_5!= null) {
            view_5.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelAlertWithTextView();
                }
            }
);
        }
        // The order matters: redrawIcons uses video_text_view, updateAvatar uses avatarImageView
        // and initViews uses account_name_text_view, and all of these are bound above.
        tuneSupportActionBar();
        addAppStateListener();
        afterViews();
        redrawIcons();
        updateAvatar();
        initViews();
    }

    private void injectExtras_() {
        // Each boolean is copied only if its key is present, so absent keys, or no extras at all,
        // leave the fields' current values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mandown")) {
                mandown = extras_.getBoolean("mandown");
            }
            if (extras_.containsKey("FROM_RECEIVER")) {
                fromReceiver = extras_.getBoolean("FROM_RECEIVER");
            }
            if (extras_.containsKey("from_notification")) {
                fromNotification = extras_.getBoolean("from_notification");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the three extras so the fields follow the newly set intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the base dialog call to the main thread with no delay, so it can be called from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DeterrentAlertActivity_.super.showErrorDialog(message);
            }
        }
, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DeterrentAlertActivity_.super.showErrorDialog(title, message);
            }
        }
, 0L);
    }

    @Override
    protected void revertProgress() {
        // This and the progress methods below use the same pattern: the base version always runs
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DeterrentAlertActivity_.super.revertProgress();
            }
        }
, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DeterrentAlertActivity_.super.hideProgrestBar();
            }
        }
, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DeterrentAlertActivity_.super.showProgressDialog();
            }
        }
, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DeterrentAlertActivity_.super.hideProgressDialog();
            }
        }
, 0L);
    }

    /**
     * Keys are case-sensitive and must match injectExtras_ exactly; FROM_RECEIVER is upper-case
     * while the other two are lower-case.
     */
    public static final String MANDOWN_EXTRA = "mandown";
    public static final String FROM_RECEIVER_EXTRA = "FROM_RECEIVER";
    public static final String FROM_NOTIFICATION_EXTRA = "from_notification";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
        {

            /**
             * At most one is set, by the matching constructor; for a Context builder both stay
             * null.
             */
            private Fragment fragment_;
            private android.support.v4.app.Fragment fragmentSupport_;

            @Override
            public PostActivityStarter startForResult(int requestCode) {
                // The launcher is tried in order: support fragment, then platform fragment, then
                // an Activity context, so the result goes back to whoever started the screen.
                if (fragmentSupport_!= null) {
                    fragmentSupport_.startActivityForResult(intent, requestCode);
                } else {

                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {

                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot get a result back, so plain startActivity is
                    // used and requestCode is ignored.
                    context.startActivity(intent, lastOptions);
                }

                }
}
                return new PostActivityStarter(context);
            }

    public IntentBuilder_(Context context1) {
        super(context1, com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment1) {
        // The fragment's host activity serves as the builder's context, while the fragment itself
        // is kept for startForResult.
        super(fragment1.getActivity(), com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_.class);
        fragment_ = fragment1;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super(fragment.getActivity(), com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_.class);
        fragmentSupport_ = fragment;
    }

    public DeterrentAlertActivity_.IntentBuilder_ mandown(boolean mandown) {
        // Each setter writes its extra under the key that injectExtras_ reads and returns this
        // builder so calls can be chained.
        return ((DeterrentAlertActivity_.IntentBuilder_) super.extra("mandown", mandown));
    }

    public DeterrentAlertActivity_.IntentBuilder_ fromReceiver(boolean fromReceiver) {
        return ((DeterrentAlertActivity_.IntentBuilder_) super.extra("FROM_RECEIVER", fromReceiver));
    }

    public DeterrentAlertActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
        return ((DeterrentAlertActivity_.IntentBuilder_) super.extra("from_notification", fromNotification));
    }
    }

}
