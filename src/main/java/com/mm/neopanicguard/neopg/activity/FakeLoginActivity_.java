/*
 * Concrete fake login activity with its AndroidAnnotations wiring. onCreate installs its
 * view-change notifier while init_ creates the GPS helper, remote config and server API action and
 * reads the two exit flags from the intent extras. When a layout is set, onViewChanged binds the
 * progress and profile views, runs the base setup hooks and then sendAlarmDangerAlarm. Six dialog
 * and progress methods are re-posted to the main thread, and IntentBuilder_ writes the exit flags
 * as extras that injectExtras_ reads back.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FakeLoginActivity_ extends FakeLoginActivity implements HasViews, OnViewChangedListener {
    /**
     * Extra key for fakeExit; IntentBuilder_.fakeExit writes under it and injectExtras_ reads it,
     * so both must use this constant.
     */
    public static final String FAKE_EXIT_EXTRA = "ALARM";
    public static final String FAKE_EXIT_FROM_ALARM_EXTRA = "FROM_ALARM";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // No layout is set in this onCreate, so views are bound only when one of the
        // setContentView overloads below runs.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mGpsUtils = CheckGPSUtils_.getInstance_(this);
        this.mRemoteConfig = RemoteConfig_.getInstance_(this);
        // Extras are read before super.onCreate, so fakeExit and fakeExitFromAlarm are already set
        // when the base onCreate runs.
        injectExtras_();
        this.apiAction = new ServerApiAction_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        this.progressLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout);
        this.shakeProgressWheel = (ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build);
        this.profileNameTextView = (TextView) hasViews.internalFindViewById(R.id.profile_name_textview);
        tuneSupportActionBar();
        addAppStateListener();
        // onViewChanged runs on every setContentView call, so with fakeExit true each call sets
        // DANGER_ALARM and sends another duress event.
        sendAlarmDangerAlarm();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves the field unchanged. On first creation that value is false, but
        // after setIntent a flag keeps its earlier value unless the new intent carries it.
        if (extras_ != null) {
            if (extras_.containsKey(FAKE_EXIT_EXTRA)) {
                this.fakeExit = extras_.getBoolean(FAKE_EXIT_EXTRA);
            }
            if (extras_.containsKey(FAKE_EXIT_FROM_ALARM_EXTRA)) {
                this.fakeExitFromAlarm = extras_.getBoolean(FAKE_EXIT_FROM_ALARM_EXTRA);
            }
        }
    }

    public void setIntent(Intent newIntent) {
        // Re-reading extras lets a replacement intent change the exit flags for this running
        // instance.
        super.setIntent(newIntent);
        injectExtras_();
    }

    protected void showErrorDialog(final String errorString) {
        // Queued on the main thread with no delay, so the base dialog code runs on the UI thread
        // and after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FakeLoginActivity_.super.showErrorDialog(errorString);
            }
        }, 0);
    }

    protected void showErrorDialog(final String title, final String errorString) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FakeLoginActivity_.super.showErrorDialog(title, errorString);
            }
        }, 0);
    }

    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FakeLoginActivity_.super.revertProgress();
            }
        }, 0);
    }

    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FakeLoginActivity_.super.hideProgrestBar();
            }
        }, 0);
    }

    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FakeLoginActivity_.super.showProgressDialog();
            }
        }, 0);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                FakeLoginActivity_.super.hideProgressDialog();
            }
        }, 0);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, FakeLoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FakeLoginActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FakeLoginActivity_.class);
            this.fragmentSupport = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // Same launcher order as the EvidenceActivity_ builder: support fragment (without
            // lastOptions), platform fragment, Activity context, then plain startActivity, which
            // ignores requestCode.
            if (this.fragmentSupport != null) {
                this.fragmentSupport.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }
            return new PostActivityStarter(this.context);
        }

        /**
         * Example: intent(context).fakeExit(true).start() stores true under the key. The new
         * instance then gets fakeExit true, sends the duress event once its layout is set and
         * answers back presses with the PIN fragment.
         */
        public IntentBuilder_ fakeExit(boolean fakeExit) {
            return (IntentBuilder_) super.extra(FakeLoginActivity_.FAKE_EXIT_EXTRA, fakeExit);
        }

        /**
         * fakeExitFromAlarm only feeds isFakeExit; it triggers neither the duress event nor the
         * back-press PIN handling.
         */
        public IntentBuilder_ fakeExitFromAlarm(boolean fakeExitFromAlarm) {
            return (IntentBuilder_) super.extra(FakeLoginActivity_.FAKE_EXIT_FROM_ALARM_EXTRA, fakeExitFromAlarm);
        }
    }
}
