/*
 * Wraps ShowInterestActivity with field injection, view binding and main-thread dispatch for a
 * page shown in a web view. init_ reads the isRegister extra before super.onCreate. onCreate then
 * sets activity_show_interest, which fires onViewChanged to bind the views, adjust the action bar
 * and call loadPage. setIntent re-reads the extra. IntentBuilder_ launches the screen and can set
 * isRegister.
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

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowInterestActivity_ extends ShowInterestActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key read by injectExtras_; the builder's isRegister method writes the same literal, so the
     * two must stay equal.
     */
    public static final String IS_REGISTER_EXTRA = "isRegister";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the previous notifier is restored, yet it still triggers onViewChanged,
        // because setContentView notifies the instance field directly.
        setContentView(R.layout.activity_show_interest);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // Runs before super.onCreate, so isRegister already reflects the launch intent when the
        // base onCreate runs.
        injectExtras_();
        apiAction = new ServerApiAction_(this);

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

    public static ShowInterestActivity_.IntentBuilder_ intent(Context context) {
        return new ShowInterestActivity_.IntentBuilder_(context);
    }

    public static ShowInterestActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ShowInterestActivity_.IntentBuilder_(fragment);
    }

    public static ShowInterestActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ShowInterestActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = hasViews.internalFindViewById(R.id.profile_name_textview);
        // Binds the web view before the final calls, so loadPage runs only after every view field
        // here has been assigned.
        webView = hasViews.internalFindViewById(R.id.webView);
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
        loadPage();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects so isRegister follows the new intent, for example when the activity is handed
        // a fresh intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void injectExtras_() {
        // A missing extras bundle or a missing key leaves isRegister at whatever value it already
        // holds; it is not reset to false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(IS_REGISTER_EXTRA)) {
                isRegister = extras_.getBoolean(IS_REGISTER_EXTRA);
            }
        }
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Both error dialogs and the progress helpers below post to the main thread with zero
        // delay, so they can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShowInterestActivity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShowInterestActivity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShowInterestActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShowInterestActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShowInterestActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ShowInterestActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    /**
     * Builds an Intent for ShowInterestActivity_. As in the other builders, startForResult prefers
     * a support fragment, then a framework fragment, then an Activity context, and otherwise
     * starts without a result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ShowInterestActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowInterestActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ShowInterestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShowInterestActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Adds the boolean extra that injectExtras_ reads and returns the builder for chaining,
         * e.g. intent(ctx).isRegister(true).start().
         */
        public ShowInterestActivity_.IntentBuilder_ isRegister(boolean isRegister) {
            return super.extra("isRegister", isRegister);
        }

    }

}
