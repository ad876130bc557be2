/*
 * Subclass of NotSentVideoActivity that supplies its helpers, binds its views and sends some calls
 * to other threads. onCreate creates the collaborators before the superclass runs, then inflates
 * the layout. Each setContentView override fires the notifier, which calls onViewChanged. That
 * method looks up the views, then runs the superclass setup and video loading. Dialog and progress
 * methods are posted to the main thread. uploadVideos runs on a background thread. IntentBuilder_
 * starts the screen from a context or either kind of fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotSentVideoActivity_
  extends NotSentVideoActivity
  implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and is fired by every setContentView override below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so mGpsUtils, mRemoteConfig and apiAction are already set
        // when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged through the override below, so view lookups and
        // video loading run only after the layout exists.
        setContentView(R.layout.activity_not_sent_videos);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // HasViews lookup used by onViewChanged; the generic findViewById lets the result be typed
        // by the caller.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-notifies, so onViewChanged would run again and reload the videos
        // if the content view were replaced.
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
     * Entry point for launching this screen; the fragment overloads let a result come back to the
     * fragment.
     */
    public static NotSentVideoActivity_.IntentBuilder_ intent(Context context) {
        return new NotSentVideoActivity_.IntentBuilder_(context);
    }

    public static NotSentVideoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new NotSentVideoActivity_.IntentBuilder_(fragment);
    }

    public static NotSentVideoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NotSentVideoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if the layout gives an id a different widget type; a
        // missing id leaves the field null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        listViewVideos = ((ListView) hasViews.internalFindViewById(R.id.listViewVideos));
        // These calls run only after the four view fields above are assigned, so they can use
        // them.
        tuneSupportActionBar();
        addAppStateListener();
        loadVideosFromFolder();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the superclass dialog code to the main thread with no delay, so background code
        // such as uploadVideos can call this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches NotSentVideoActivity's version; a plain call
                // would re-enter this override and post again without end.
                NotSentVideoActivity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotSentVideoActivity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotSentVideoActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotSentVideoActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotSentVideoActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotSentVideoActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    @Override
    void uploadVideos(final String path) {
        // Returns at once; the superclass upload runs on a BackgroundExecutor thread, so callers
        // never wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NotSentVideoActivity_.super.uploadVideos(path);
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught handler so it surfaces as a crash
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent; the stored fragment decides which component receives the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<NotSentVideoActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NotSentVideoActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), NotSentVideoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NotSentVideoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: support fragment, framework fragment, activity context, and finally
            // a plain start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the screen just starts.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
