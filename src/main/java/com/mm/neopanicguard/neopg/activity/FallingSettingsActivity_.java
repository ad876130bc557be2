/*
 * Subclass that wires FallingSettingsActivity at runtime: it fills inherited helper fields, looks
 * up views by id, routes the restore and test buttons to their annotated methods, and then calls
 * resume. Binding happens in onViewChanged, which runs each time a setContentView overload is
 * called; here onCreate's own setContentView triggers it. Several base-class UI methods are
 * overridden to queue the base call on the UI thread. IntentBuilder_ builds intents that target
 * this subclass.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

public final class FallingSettingsActivity_
    extends FallingSettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * A notifier owned by this instance. onCreate makes it the current one only long enough for
     * init_ to register this activity with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Order matters here. The notifier must be current while init_ registers, and the previous one
     * is restored after super.onCreate. setContentView comes last, so its notification reaches
     * onViewChanged and resume with every helper field already filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_falling_settings);
    }

    /**
     * This is an unchecked cast, so the caller's assignment decides T. A view of another type
     * fails there with ClassCastException, and a missing id yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    /**
     * Fills the inherited fields before super.onCreate, so base-class code run from onCreate can
     * already use them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    /**
     * Each overload notifies after the content is in place. Calling one again rebinds the views
     * and runs resume again, which reattaches its listeners.
     */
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

    public static FallingSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new FallingSettingsActivity_.IntentBuilder_(context);
    }

    public static FallingSettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FallingSettingsActivity_.IntentBuilder_(fragment);
    }

    public static FallingSettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FallingSettingsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Fields are assigned even when a view is absent (null), but click listeners are attached only
     * to views that exist. resume runs last and needs its checkbox, seek bars and labels to be
     * present in the layout.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        checkBox = ((CheckBox) hasViews.internalFindViewById(R.id.falling_enable));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.falling_time));
        fallingSecondsTextview = ((TextView) hasViews.internalFindViewById(R.id.falling_seconds_textview));
        // This id comes from the field name itself, since the field's annotation gives none.
        sensitivityG_seek_bar = ((SeekBar) hasViews.internalFindViewById(R.id.sensitivityG_seek_bar));
        sensitivityTextView = ((TextView) hasViews.internalFindViewById(R.id.g_power_textview));
        View view_button_mandown_restore = hasViews.internalFindViewById(R.id.button_mandown_restore);
        View view_test = hasViews.internalFindViewById(R.id.test);
        if (view_button_mandown_restore!= null) {
            view_button_mandown_restore.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FallingSettingsActivity_.this.restoreToDefault();
                }

            }
            );
        }
        if (view_test!= null) {
            view_test.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FallingSettingsActivity_.this.startTest();
                }

            }
            );
        }
        tuneSupportActionBar();
        addAppStateListener();
        resume();
    }

    /**
     * Queued through UiThreadExecutor with no delay, so it can be called from a background thread;
     * the call returns before the base dialog is shown.
     */
    protected void showErrorDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                FallingSettingsActivity_ .super.showErrorDialog(message);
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
                FallingSettingsActivity_ .super.showErrorDialog(title, message);
            }

        }
        , 0L);
    }

    /**
     * Queued onto the UI thread like the dialog methods, so the base method runs after this call
     * returns.
     */
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                FallingSettingsActivity_ .super.revertProgress();
            }

        }
        , 0L);
    }

    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                FallingSettingsActivity_ .super.hideProgrestBar();
            }

        }
        , 0L);
    }

    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                FallingSettingsActivity_ .super.showProgressDialog();
            }

        }
        , 0L);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                FallingSettingsActivity_ .super.hideProgressDialog();
            }

        }
        , 0L);
    }

    /**
     * Builds intents for FallingSettingsActivity_ rather than the base class, so the started
     * activity gets the view binding above.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both stay null for the
         * Context constructor.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FallingSettingsActivity_ .class);
        }

        /**
         * The fragment's activity becomes the context, so the fragment must be attached when the
         * builder is made.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FallingSettingsActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FallingSettingsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts through the most specific owner: a support fragment (without lastOptions), then a
         * platform fragment, then an Activity context. Any other context starts the activity
         * plainly, so no result is delivered.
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
            // Wraps the context so the caller can chain a follow-up call.
            return new PostActivityStarter(context);
        }

    }

}
