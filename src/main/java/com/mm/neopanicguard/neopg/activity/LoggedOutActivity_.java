/*
 * Subclass that wires LoggedOutActivity: it fills inherited helper fields and reads two boolean
 * extras into fakeExit and fakeExitFromAlarm. Once a content view is set, it binds the login and
 * show-interest buttons and calls sendAlarmDangerAlarm. The extras are read before super.onCreate
 * and again whenever setIntent is called. Several base-class UI methods are overridden to queue
 * the base call on the UI thread, and IntentBuilder_ can put both extras on the intent it builds.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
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
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoggedOutActivity_
    extends LoggedOutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These are the extra keys read by injectExtras_. The builder's fakeExit and fakeExitFromAlarm
     * methods write the same strings as literals, so both sides must change together.
     */
    public final static String FAKE_EXIT_EXTRA = "ALARM";
    public final static String FAKE_EXIT_FROM_ALARM_EXTRA = "FROM_ALARM";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Registers with the current notifier in init_, restores the previous notifier, then sets the
     * layout, so onViewChanged runs with the extras and helper fields already in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login_register_actyvity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    /**
     * Extras are injected before super.onCreate, so code run from onCreate already sees the
     * fake-exit flags; setExceptionHandler runs last in this sequence.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static LoggedOutActivity_.IntentBuilder_ intent(Context context) {
        return new LoggedOutActivity_.IntentBuilder_(context);
    }

    public static LoggedOutActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoggedOutActivity_.IntentBuilder_(fragment);
    }

    public static LoggedOutActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoggedOutActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Listeners are attached only to buttons present in the layout. sendAlarmDangerAlarm runs
     * after the buttons are wired, and again each time a content view is set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        View view_login_button = hasViews.internalFindViewById(R.id.login_button);
        View view_show_interest_button = hasViews.internalFindViewById(R.id.show_interest_button);
        if (view_login_button!= null) {
            view_login_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoggedOutActivity_.this.goToLoginActivity();
                }

            }
            );
        }
        if (view_show_interest_button!= null) {
            view_show_interest_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoggedOutActivity_.this.goToInterestActivity();
                }

            }
            );
        }
        tuneSupportActionBar();
        addAppStateListener();
        sendAlarmDangerAlarm();
    }

    /**
     * Each field changes only when its key is present; a null bundle or a missing key keeps the
     * current value, and Bundle.getBoolean yields false for a key that holds another type.
     * Example: an intent with ALARM=true and no FROM_ALARM sets fakeExit to true and leaves
     * fakeExitFromAlarm as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FAKE_EXIT_EXTRA)) {
                fakeExit = ((boolean) extras_.getBoolean(FAKE_EXIT_EXTRA));
            }
            if (extras_.containsKey(FAKE_EXIT_FROM_ALARM_EXTRA)) {
                fakeExitFromAlarm = ((boolean) extras_.getBoolean(FAKE_EXIT_FROM_ALARM_EXTRA));
            }
        }
    }

    /**
     * Calling setIntent with a new intent refreshes both flags from its extras, under the same
     * keep-if-absent rule.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Queued through UiThreadExecutor with no delay, so background callers can use it; it returns
     * before the base dialog appears.
     */
    protected void showErrorDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoggedOutActivity_ .super.showErrorDialog(message);
            }

        }
        , 0L);
    }

    /**
     * Uses the same UI-thread queuing as the one-argument form.
     */
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoggedOutActivity_ .super.showErrorDialog(title, message);
            }

        }
        , 0L);
    }

    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoggedOutActivity_ .super.revertProgress();
            }

        }
        , 0L);
    }

    /**
     * Queued onto the UI thread like the other overrides here.
     */
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoggedOutActivity_ .super.hideProgrestBar();
            }

        }
        , 0L);
    }

    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoggedOutActivity_ .super.showProgressDialog();
            }

        }
        , 0L);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoggedOutActivity_ .super.hideProgressDialog();
            }

        }
        , 0L);
    }

    /**
     * Builds intents for LoggedOutActivity_, so the started activity gets extra injection and view
     * binding.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoggedOutActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoggedOutActivity_ .class);
        }

        /**
         * The fragment must be attached, since its activity becomes the context.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LoggedOutActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoggedOutActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers a support fragment (called without lastOptions), then a platform fragment, then
         * an Activity context. Any other context starts the activity plainly and gets no result.
         */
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
         * Writes the ALARM extra that injectExtras_ reads into fakeExit. If this is not called,
         * the receiving side leaves the field untouched.
         */
        public LoggedOutActivity_.IntentBuilder_ fakeExit(boolean fakeExit) {
            return super.extra("ALARM", fakeExit);
        }

        /**
         * Writes FROM_ALARM, which is read into fakeExitFromAlarm the same way.
         */
        public LoggedOutActivity_.IntentBuilder_ fakeExitFromAlarm(boolean fakeExitFromAlarm) {
            return super.extra("FROM_ALARM", fakeExitFromAlarm);
        }

    }

}
