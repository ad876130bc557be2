/*
 * Subclass of BaseAlertActivity that sets up its helpers, intent extras and views through the
 * AndroidAnnotations API. In onCreate, init_ fills the helpers, reads the mandown, receiver and
 * notification flags from the intent and installs the error handler on apiAction, all before the
 * superclass onCreate. As a result, BaseAlertActivity.onCreate already sees fromNotification. When
 * a content view is set, onViewChanged binds the views and then calls afterViews, which starts the
 * alert flow. The progress and error-dialog methods are posted to the main thread, and
 * IntentBuilder_ writes the three flags as extras when it starts this screen.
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

public final class BaseAlertActivity_
        extends BaseAlertActivity
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are read by injectExtras_ and written by the builder setters, so both sides share
     * the same constants.
     */
    public static final String FROM_NOTIFICATION_EXTRA = "from_notification";
    public static final String MANDOWN_EXTRA = "mandown";
    public static final String FROM_RECEIVER_EXTRA = "FROM_RECEIVER";

    /**
     * Owned by this instance and made current only for the length of onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must precede super.onCreate, because BaseAlertActivity.onCreate reads
        // fromNotification and afterViews needs cameraManager, and both are set here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // cameraManager and myErrorHandler must be in place before setExceptionHandler below and
        // before afterViews.
        cameraManager = CameraManager_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        // Runs after apiAction is created, since setExceptionHandler installs myErrorHandler on
        // it.
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // afterViews is reached from here, so the alert flow starts on the first setContentView
        // and runs again on every later call.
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

    public static BaseAlertActivity_.IntentBuilder_ intent(Context context) {
        return new BaseAlertActivity_.IntentBuilder_(context);
    }

    public static BaseAlertActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BaseAlertActivity_.IntentBuilder_(supportFragment);
    }

    public static BaseAlertActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new BaseAlertActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        tuneSupportActionBar();
        addAppStateListener();
        // Runs last, after the views are bound and the action bar tuned; afterViews then hides
        // that action bar.
        afterViews();
    }

    private void injectExtras_() {
        // Keys that are absent leave the fields as they are: mandown keeps Session.MANDOWN_FLAG
        // and the other two stay false. For example, an intent with only FROM_RECEIVER true makes
        // afterViews schedule a redial instead of calling at once.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MANDOWN_EXTRA)) {
                mandown = extras_.getBoolean(MANDOWN_EXTRA);
            }
            if (extras_.containsKey(FROM_RECEIVER_EXTRA)) {
                fromReceiver = extras_.getBoolean(FROM_RECEIVER_EXTRA);
            }
            if (extras_.containsKey(FROM_NOTIFICATION_EXTRA)) {
                fromNotification = extras_.getBoolean(FROM_NOTIFICATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent updates the three flags again, but afterViews does not run again
        // because of it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String errorMessageString) {
        // Posted to the main thread with zero delay, so the dialog appears after the caller
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseAlertActivity_.super.showErrorDialog(errorMessageString);
            }
        }, 0L);    }

    @Override
    protected void showErrorDialog(final String showDialogTitle, final String errorMessageString) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseAlertActivity_.super.showErrorDialog(showDialogTitle, errorMessageString);
            }
        }, 0L);    }

    @Override
    protected void revertProgress() {
        // Progress changes are posted the same way as the dialogs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseAlertActivity_.super.revertProgress();
            }
        }, 0L);    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseAlertActivity_.super.hideProgrestBar();
            }
        }, 0L);    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseAlertActivity_.super.showProgressDialog();
            }
        }, 0L);    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseAlertActivity_.super.hideProgressDialog();
            }
        }, 0L);    }

    /**
     * Builder for intents aimed at BaseAlertActivity_; it keeps the source fragment so that a
     * result is delivered to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<BaseAlertActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, BaseAlertActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context; a fragment that is not attached gives null
            // here.
            super(fragment.getActivity(), BaseAlertActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BaseAlertActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context; any other Context just starts the screen and drops requestCode.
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
         * Each setter returns the builder for chaining, e.g.
         * intent(context).mandown(true).fromReceiver(false).start().
         */
        public BaseAlertActivity_.IntentBuilder_ mandown(boolean mandown) {
            return super.extra(MANDOWN_EXTRA, mandown);
        }

        public BaseAlertActivity_.IntentBuilder_ fromReceiver(boolean fromReceiver) {
            return super.extra(FROM_RECEIVER_EXTRA, fromReceiver);
        }

        public BaseAlertActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
            return super.extra(FROM_NOTIFICATION_EXTRA, fromNotification);
        }

    }

}
