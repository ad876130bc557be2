/*
 * Extends SplashActivity to supply its collaborators, bind its views and move some UI calls onto
 * the main thread. In onCreate it installs its own view-change notifier, registers itself and
 * creates the GPS utility, the remote config and the server API action before the parent's
 * onCreate runs. It then restores the previous notifier and inflates the layout. Every
 * setContentView variant fires onViewChanged, which looks up the progress layout, progress wheel
 * and profile name view, and only after that calls tuneSupportActionBar and addAppStateListener.
 * The nested IntentBuilder_ starts this activity from a context, a platform fragment or a support
 * fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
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

public final class SplashActivity_
    extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds the listener registered in init_; each setContentView
     * override notifies it, so onViewChanged runs after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this instance's
        // notifier. The previous holder is put back right after super.onCreate, so the global slot
        // is only borrowed for the duration of creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the parent's onCreate already sees
        // mGpsUtils, mRemoteConfig and apiAction set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated after super.onCreate, and this call is what triggers
        // onViewChanged. This class therefore does not bind the view fields until this point.
        setContentView(R.layout.activity_spalsh);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged through HasViews; it simply defers to the activity's
        // findViewById.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // A new ServerApiAction_ is made for each activity instance, while the GPS utility and
        // remote config come from getInstance_ calls.
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has installed the view, so the lookups in onViewChanged
        // search the new hierarchy.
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
     * Each factory returns a fresh builder tied to the given caller.
     */
    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SplashActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view of another type under one of these ids throws ClassCastException here, and an id
        // absent from the layout leaves the field null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // Runs after the three fields are bound, so these parent methods can rely on them.
        tuneSupportActionBar();
        addAppStateListener();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the parent's dialog to the main thread with no delay and an empty id, so it may be
        // called from background work.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SplashActivity_.super.showErrorDialog(message);
            }

        }
        , 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SplashActivity_.super.showErrorDialog(title, message);
            }

        }
        , 0L);
    }

    @Override
    protected void revertProgress() {
        // Progress changes use the same main-thread posting, so worker threads can revert or hide
        // progress.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SplashActivity_.super.revertProgress();
            }

        }
        , 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SplashActivity_.super.hideProgrestBar();
            }

        }
        , 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SplashActivity_.super.showProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SplashActivity_.super.hideProgressDialog();
            }

        }
        , 0L);
    }

    /**
     * Builds the Intent for SplashActivity_ and remembers which kind of caller created it, so
     * startForResult delivers the result to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context; getActivity() returns null when the
            // fragment is not attached, and that null is passed on as is.
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins, then the platform fragment, then an Activity context. A
            // non-Activity context can only start the activity plainly, so requestCode is dropped
            // in that case. The support-fragment branch does not pass lastOptions.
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
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
