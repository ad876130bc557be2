/*
 * Subclass of BaseActivity that sets up its helpers and views through the AndroidAnnotations API.
 * onCreate makes a private OnViewChangedNotifier current, and init_ registers this activity on it
 * and fills mGpsUtils, mRemoteConfig and apiAction, all before the superclass onCreate runs. Each
 * setContentView overload then fires that notifier, so onViewChanged binds the progress layout,
 * progress wheel and profile name view and then tunes the action bar. The progress and
 * error-dialog methods are posted through UiThreadExecutor before they reach the superclass
 * versions on the main thread. IntentBuilder_ builds intents that target this class and starts
 * them.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class BaseActivity_
        extends BaseActivity
        implements HasViews, OnViewChangedListener {


    /**
     * Owned by this instance; it receives the registration from init_ only because onCreate makes
     * it the current notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back once super.onCreate returns, so the registration in
        // init_ lands on this instance's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come before super.onCreate: a setContentView inside the superclass onCreate
        // fires onViewChanged, which needs the listener registered and the helper fields set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }


    /**
     * The cast is unchecked, so asking for an id whose view has another type fails with
     * ClassCastException where the result is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is this instance's one during
        // onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are bound only after a content view is set; until then the view fields stay null.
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

    /**
     * Entry point for starting this screen, for example intent(context).start() or
     * intent(context).startForResult(code).
     */
    public static BaseActivity_.IntentBuilder_ intent(Context context) {
        return new BaseActivity_.IntentBuilder_(context);
    }

    public static BaseActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BaseActivity_.IntentBuilder_(supportFragment);
    }

    public static BaseActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new BaseActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks one of these ids, findViewById returns null and the field stays
        // null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // These run after the fields are bound, and again on every later setContentView call.
        tuneSupportActionBar();
        addAppStateListener();
    }

    @Override
    protected void showErrorDialog(final String errorMessageString) {
        // The superclass call is posted to the main thread with zero delay rather than run inline,
        // so the caller may return before the dialog appears.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.showErrorDialog(errorMessageString);
            }
        }, 0L);    }

    @Override
    protected void showErrorDialog(final String showDialogTitle, final String errorMessageString) {
        // Same posting as the one-argument form; both strings are final so the runnable can
        // capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.showErrorDialog(showDialogTitle, errorMessageString);
            }
        }, 0L);    }

    @Override
    protected void revertProgress() {
        // Progress changes are posted the same way as the dialogs, so they also happen after the
        // caller returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.revertProgress();
            }
        }, 0L);    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.hideProgrestBar();
            }
        }, 0L);    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.showProgressDialog();
            }
        }, 0L);    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.hideProgressDialog();
            }
        }, 0L);    }

    /**
     * Remembers the fragment it was created from, if any, so that a result goes back to that
     * fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<BaseActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, BaseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context; a fragment that is not attached gives
            // null here.
            super(fragment.getActivity(), BaseActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BaseActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then the context as
            // an Activity; lastOptions is not passed on the support-fragment path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so the screen is just started
                        // and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
