/*
 * Connects MandownSettingsActivity to its layout, to background threads and to the main thread
 * through the AndroidAnnotations runtime. onCreate registers this class as a view listener on its
 * own OnViewChangedNotifier, fills the helper fields and sets the layout. Each setContentView
 * override then fires onViewChanged, which looks up the views, attaches click and seek bar
 * listeners and hides the action bar. Dialog and progress methods are posted back to the main
 * thread, and saveServerSettings is handed to a background executor. IntentBuilder_ starts the
 * screen from a Context, a platform Fragment or a support Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MandownSettingsActivity_ extends MandownSettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance. Views are looked up each time it is notified after a content
     * view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration inside init_ lands on it. The
        // previous notifier is restored afterwards so other screens being created keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so that the helper fields are already set when super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate. The override below triggers onViewChanged, so all view
        // fields are bound before onStart and onResume read them.
        setContentView(R.layout.activity_mandown_settings);
    }

    /**
     * Unchecked cast to whatever type the caller assigns. A view of another type fails with
     * ClassCastException at that assignment.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // CheckGPSUtils_ and RemoteConfig_ come from their getInstance_ factories, while apiAction
        // is created new for each activity.
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is inflated so onViewChanged can find its views. The other two
        // overloads do the same for views passed in directly.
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
     * Factory for IntentBuilder_. The Fragment variants let a later startForResult deliver the
     * result to that fragment.
     */
    public static MandownSettingsActivity_ .IntentBuilder_ intent(Context context) {
        return new MandownSettingsActivity_ .IntentBuilder_(context);
    }

    public static MandownSettingsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MandownSettingsActivity_ .IntentBuilder_(fragment);
    }

    public static MandownSettingsActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MandownSettingsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These three fields are inherited. As with every field here, a view that is missing from
        // the layout leaves the field null.
        progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = hasViews.internalFindViewById(R.id.profile_name_textview);
        sensitivitySeekBar = hasViews.internalFindViewById(R.id.sensitivity_seek_bar);
        nonMovementSeekBar = hasViews.internalFindViewById(R.id.non_movement_seek_bar);
        nonMovementTextView = hasViews.internalFindViewById(R.id.minutes_non_movement_text_view);
        sensitivityTextView = hasViews.internalFindViewById(R.id.shake_strength_text_view);
        fallingEnableCheckBox = hasViews.internalFindViewById(R.id.falling_enable);
        nonmovementEnableCheckBox = hasViews.internalFindViewById(R.id.nonmovement_enable);
        fallingTimeSeekBar = hasViews.internalFindViewById(R.id.falling_time);
        fallingSecondsTextview = hasViews.internalFindViewById(R.id.falling_seconds_textview);
        impactRoot = hasViews.internalFindViewById(R.id.impactRoot);
        impactEnable = hasViews.internalFindViewById(R.id.impact_enable);
        // The buttons are local variables because they are only needed to attach listeners. Each
        // attach is skipped when the layout lacks that view.
        View view_reset_button = hasViews.internalFindViewById(R.id.reset_button);
        View view_save_button = hasViews.internalFindViewById(R.id.save_button);
        View view_reset_mandown_button = hasViews.internalFindViewById(R.id.reset_mandown_button);
        View view_info_sensitivity_level = hasViews.internalFindViewById(R.id.info_sensitivity_level);
        View view_info_minutes_non_movement = hasViews.internalFindViewById(R.id.info_minutes_non_movement);
        View view_info_falling_detection = hasViews.internalFindViewById(R.id.info_falling_detection);
        View view_info_falling_seconds = hasViews.internalFindViewById(R.id.info_falling_seconds);
        View view_info_nonmovement = hasViews.internalFindViewById(R.id.info_nonmovement);
        View view_info_impact = hasViews.internalFindViewById(R.id.info_impact);
        if (view_reset_button!= null) {
            // Reset moves both bars to their default index, save stores the settings and closes,
            // and reset-mandown restores every default.
            view_reset_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resset();
                }
            }
            );
        }
        if (view_save_button!= null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveBtn();
                }
            }
            );
        }
        if (view_reset_mandown_button!= null) {
            view_reset_mandown_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restoreToDefault();
                }
            }
            );
        }
        // All six info icons share onInfo, which picks the message from the clicked view's id.
        if (view_info_sensitivity_level!= null) {
            view_info_sensitivity_level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfo(view);
                }
            }
            );
        }
        if (view_info_minutes_non_movement!= null) {
            view_info_minutes_non_movement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfo(view);
                }
            }
            );
        }
        if (view_info_falling_detection!= null) {
            view_info_falling_detection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfo(view);
                }
            }
            );
        }
        if (view_info_falling_seconds!= null) {
            view_info_falling_seconds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfo(view);
                }
            }
            );
        }
        if (view_info_nonmovement!= null) {
            view_info_nonmovement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfo(view);
                }
            }
            );
        }
        if (view_info_impact!= null) {
            view_info_impact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInfo(view);
                }
            }
            );
        }
        // Updates the label on every progress change, whether it comes from a drag or from
        // setProgress during loading, so the label always shows index + 1.
        if (sensitivitySeekBar!= null) {
            sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onProgress(progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });
        }
        // Same label handling for the minutes bar. The falling delay bar gets its listener in
        // loadFallingSettings instead, on each resume.
        if (nonMovementSeekBar!= null) {
            nonMovementSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onNonMovementProgress(progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });
        }
        // Runs only after the views are bound. hideActionBar comes last so the bar stays hidden
        // whatever tuneSupportActionBar set up.
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the call to the main thread with no delay and an empty id, so code on any thread
        // can show the dialog. The base implementation then runs there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MandownSettingsActivity_.super.showErrorDialog(message);
            }
        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String errorTitle, final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MandownSettingsActivity_.super.showErrorDialog(errorTitle, errorMessage);
            }
        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        // The progress helpers below use the same zero-delay hand-off to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MandownSettingsActivity_.super.revertProgress();
            }
        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MandownSettingsActivity_.super.hideProgrestBar();
            }
        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MandownSettingsActivity_.super.showProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MandownSettingsActivity_.super.hideProgressDialog();
            }
        }
        , 0);
    }

    @Override
    void saveServerSettings() {
        // Queues the base body on a background thread with an empty id and serial and no delay, so
        // the finish() in saveBtn does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MandownSettingsActivity_.super.saveServerSettings();
                } catch (Throwable t_) {
                    // Throwables are passed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t_);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this screen. The fragment fields record which fragment should
     * receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MandownSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so the
            // result comes back to it.
            super(fragment.getActivity(), MandownSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MandownSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher in order: the support fragment (called without the options bundle),
         * then the platform fragment, then an Activity context. The last fallback is a plain
         * startActivity, which ignores requestCode because a non-Activity context cannot receive a
         * result.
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

    }

}
