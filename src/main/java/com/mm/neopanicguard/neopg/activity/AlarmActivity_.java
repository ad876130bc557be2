/*
 * Extends AlarmActivity with AndroidAnnotations wiring. Before the superclass onCreate runs, init_
 * fills the injected helper fields and reads the mandown and isTestAlarm extras from the launching
 * intent. Setting the layout afterwards fires onViewChanged, which binds the views and runs the
 * setup methods. The dialog and progress overrides re-post each call to the UI thread, while the
 * test-alert notices and the state change report run on a background executor, with any throwable
 * sent to the default uncaught exception handler. The nested IntentBuilder_ lets a Context,
 * platform Fragment or support Fragment build and launch this activity with those two extras.
 */
package com.mm.neopanicguard.neopg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.video.FlashlightManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmActivity_
    extends AlarmActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_, which reads them, and the IntentBuilder_ setters,
     * which write them, so changing one side alone leaves the flags unread.
     */
    public final static String MANDOWN_EXTRA = "mandown";
    public final static String IS_TEST_ALARM_EXTRA = "isTestAlarm";
    /**
     * This is the notifier for this instance: init_ registers this activity's onViewChanged with
     * it, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration in init_ lands on it,
        // and keeps the previous one to restore afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helpers, extras and apiAction are already set for
        // anything the superclass onCreate does.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that later registrations from other objects do not
        // attach to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, so view fields are bound only after
        // super.onCreate has finished.
        setContentView(R.layout.activity_alarm);
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("Override")
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a wrong expected type surfaces as a ClassCastException
        // where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helpers come from getInstance_ with this activity as context, while apiAction is
        // built as a new ServerApiAction_ on each run of init_.
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        flashlightManager = FlashlightManager_.getInstance_(this);
        // Reads mandown and isTestAlarm from the launching intent; injectExtras_ describes how
        // absent keys are handled.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the content is in place, so onViewChanged can find the
        // new views. Replacing the content again rebinds every view field and reruns the setup
        // calls.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlarmActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmActivity_.IntentBuilder_(context);
    }

    public static AlarmActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AlarmActivity_.IntentBuilder_(fragment);
    }

    public static AlarmActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AlarmActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Assigns each view field by id, wires the cancel click to showCancelDialog, then runs the
     * setup methods, so those methods see bound fields. A view missing from the layout leaves its
     * field null.
     */
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        animationContainer = hasViews.internalFindViewById(R.id.avatar_container);
        screenBg = hasViews.internalFindViewById(R.id.homescreen_background);
        account_name_text_view = ((TextView) hasViews.internalFindViewById(R.id.account_name_text_view));
        alertSendingTextView = ((TextView) hasViews.internalFindViewById(R.id.alert_sending_text_view));
        gpsSendingTextView = ((TextView) hasViews.internalFindViewById(R.id.gps_sending_text_view));
        videoSendingTextView = ((TextView) hasViews.internalFindViewById(R.id.video_sending_text_view));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        countdownText = ((TextView) hasViews.internalFindViewById(R.id.countdown_text));
        countDownContainer = hasViews.internalFindViewById(R.id.countdown_container);
        alert_text_view = ((TextView) hasViews.internalFindViewById(R.id.alert_text_view));
        gps_text_view = ((TextView) hasViews.internalFindViewById(R.id.gps_text_view));
        video_text_view = ((TextView) hasViews.internalFindViewById(R.id.video_text_view));
        video_text_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.video_text_layout));
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.surfaceView));
        View view_cancel_alert_layout = hasViews.internalFindViewById(R.id.cancel_alert_layout);
        // The cancel layout is optional; without it no click handler is attached and the cancel
        // dialog cannot be opened from there.
        if (view_cancel_alert_layout!= null) {
            view_cancel_alert_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AlarmActivity_.this.showCancelDialog();
                }

            });
        }
        tuneSupportActionBar();
        addAppStateListener();
        redrawIcons();
        hideActionBar();
        initViews();
    }

    /**
     * Overwrites a flag only when its key is present, so a missing key or an intent without extras
     * keeps the field's current value. For example, an intent carrying only isTestAlarm=true sets
     * isTestAlarm and leaves mandown as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MANDOWN_EXTRA)) {
                mandown = ((boolean) extras_.getBoolean(MANDOWN_EXTRA));
            }
            if (extras_.containsKey(IS_TEST_ALARM_EXTRA)) {
                isTestAlarm = ((boolean) extras_.getBoolean(IS_TEST_ALARM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras into the fields, but views are not rebound and
        // no setup method runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // UiThreadExecutor.runTask with an empty id and zero delay hands the superclass call to
        // the main thread, so callers on background threads can use these helpers. The other
        // dialog and progress overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmActivity_.super.showErrorDialog(message);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmActivity_.super.showErrorDialog(title, text);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AlarmActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    @Override
    void notifyTestAlertStart() {
        // Runs the superclass call in a BackgroundExecutor task with an empty id and serial and no
        // delay, so the caller returns at once. Any Throwable goes to the default uncaught
        // exception handler on the worker thread. notifyTestAlertCancel and sendChangeTypeToServer
        // follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AlarmActivity_.super.notifyTestAlertStart();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void notifyTestAlertCancel() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AlarmActivity_.super.notifyTestAlertCancel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendChangeTypeToServer(final Storage.AppState newType) {
        // newType is captured by the task, so the value sent is the one passed at call time, even
        // though the task runs later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AlarmActivity_.super.sendChangeTypeToServer(newType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an Intent for AlarmActivity_ and remembers which kind of caller created it, so
     * startForResult can route the result back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity serves as the context, and the fragment itself is kept
            // so results come back to it.
            super(fragment.getActivity(), AlarmActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under MANDOWN_EXTRA, which injectExtras_ reads back in the started
         * activity; the builder is returned for chaining.
         */
        public AlarmActivity_.IntentBuilder_ mandown(boolean mandown) {
            return super.extra(MANDOWN_EXTRA, mandown);
        }

        public AlarmActivity_.IntentBuilder_ isTestAlarm(boolean isTestAlarm) {
            return super.extra(IS_TEST_ALARM_EXTRA, isTestAlarm);
        }

    }

}
