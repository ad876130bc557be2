/*
 * Subclass of EditAlarmProfileActivity that wires the alarm profile editor to its layout, its
 * helper singletons and its intent extra. In onCreate it first injects the GPS helper, remote
 * config, server API object and the profile name extra, then runs the parent onCreate, then
 * inflates the layout. Inflating the layout fires onViewChanged, which binds every widget field,
 * attaches the click and seek bar handlers and runs the parent's setup methods. Dialog and
 * progress methods are routed to the main thread and saveServerSettings to a background executor,
 * so the save work can update the UI from off the main thread.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

/**
 * Declared final, so any behaviour change belongs in EditAlarmProfileActivity; this class only
 * forwards to it.
 */
public final class EditAlarmProfileActivity_
    extends EditAlarmProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by IntentBuilder_.bundleProfileName, which writes it, and injectExtras_,
     * which reads it, so both sides always agree on the key.
     */
    public final static String BUNDLE_PROFILE_NAME_EXTRA = "ViewTag";
    /**
     * Notifier owned by this instance; it collects the listener registered in init_ and is fired
     * by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The steps run in a fixed order: inject dependencies, run the parent onCreate, then set the
     * layout, so that the view callback sees fully injected fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that the static registerOnViewChangedListener call
        // inside init_ lands on it rather than on another instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The injected helpers and bundleProfileName are already set when the parent onCreate
        // runs.
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before, so later registrations elsewhere are not
        // captured by this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView below, which triggers onViewChanged and so
        // every view binding and setup call.
        setContentView(R.layout.activity_edit_alarm_profile);
    }

    /**
     * The cast is unchecked; a wrong expected type only fails with ClassCastException where the
     * caller stores or casts the result.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Registers this activity as its own view listener, then injects the helper singletons, the
     * intent extra and a new ServerApiAction_ bound to this context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    /**
     * Each setContentView overload notifies after the parent has installed the view, so lookups in
     * onViewChanged find the new hierarchy.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for callers: intent(context).bundleProfileName(name).start() or
     * startForResult(code) opens this screen with the profile name extra set.
     */
    public static EditAlarmProfileActivity_.IntentBuilder_ intent(Context context) {
        return new EditAlarmProfileActivity_.IntentBuilder_(context);
    }

    /**
     * Keeps the framework Fragment so that a later startForResult delivers the result to that
     * fragment.
     */
    public static EditAlarmProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditAlarmProfileActivity_.IntentBuilder_(fragment);
    }

    public static EditAlarmProfileActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditAlarmProfileActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up every widget by id, attaches handlers only to views that exist in the layout, and
     * only then runs the setup methods, which can therefore rely on the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        modeRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.mode_radiogroup));
        modeStealth = ((RadioButton) hasViews.internalFindViewById(R.id.mode_stealth));
        alarmCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.enable_alarm_checkbox));
        slideCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.slide_to_activate_checkbox));
        shakeCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.shake_to_activate_checkbox));
        pulseCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.pulse_checkbox));
        hearbeatCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.hearbeat_checkbox));
        videoCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.video_record_chekbox));
        useFrontCameraCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.use_front_camera_chekbox));
        videosCountTextView = ((TextView) hasViews.internalFindViewById(R.id.number_of_videos_textview));
        shakeStrengthTextView = ((TextView) hasViews.internalFindViewById(R.id.shake_strength_text_view));
        shakeLengthTextView = ((TextView) hasViews.internalFindViewById(R.id.shake_length_text_view));
        pressAndHoldLengthTextView = ((TextView) hasViews.internalFindViewById(R.id.press_and_hold_length_text_view));
        videoLengthTextView = ((TextView) hasViews.internalFindViewById(R.id.length_of_videos_textview));
        videoSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.number_of_videos_seek_bar));
        lengthSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.shake_length_seek_bar));
        pressAndHoldSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.press_and_hold_length_seek_bar));
        videoLengthSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.length_of_videos_seek_bar));
        shakeSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.shake_strength_seek_bar));
        alarm_title_container = hasViews.internalFindViewById(R.id.alarm_title_container);
        alarm_container = hasViews.internalFindViewById(R.id.alarm_container);
        shake_to_raise_container = hasViews.internalFindViewById(R.id.shake_to_raise_container);
        slide_to_raise_container = hasViews.internalFindViewById(R.id.slide_to_raise_container);
        video_record_layout = hasViews.internalFindViewById(R.id.video_record_layout);
        // These clickable rows and info icons are kept in locals because they are only needed to
        // attach click handlers.
        View view = hasViews.internalFindViewById(R.id.save_button);
        View view0 = hasViews.internalFindViewById(R.id.alert_background_row);
        View view1 = hasViews.internalFindViewById(R.id.reset_button);
        View view2 = hasViews.internalFindViewById(R.id.info_shake_strength);
        View view3 = hasViews.internalFindViewById(R.id.info_shake_length);
        View view4 = hasViews.internalFindViewById(R.id.info_vibrate_in_alert_mode);
        View view5 = hasViews.internalFindViewById(R.id.info_light_and_sound_siren);
        View view6 = hasViews.internalFindViewById(R.id.info_slide_to_raise);
        View view7 = hasViews.internalFindViewById(R.id.info_shake_to_raise);
        View view8 = hasViews.internalFindViewById(R.id.info_vibrate_in_tracking_mode);
        View view9 = hasViews.internalFindViewById(R.id.info_video_recording);
        View view10 = hasViews.internalFindViewById(R.id.info_number_of_videos);
        View view11 = hasViews.internalFindViewById(R.id.info_video_length);
        View view12 = hasViews.internalFindViewById(R.id.info_use_front_camera);
        // Each null check lets a layout variant omit a view without a crash; the matching handler
        // is then simply never attached.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.saveBtn();
                }
            });
        }
        // The slide and shake check boxes share one handler, which receives the clicked view to
        // tell them apart.
        if (slideCheckBox!= null) {
            slideCheckBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.alarmActivMethodClick(view);
                }
            });
        }
        if (shakeCheckBox!= null) {
            shakeCheckBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.alarmActivMethodClick(view);
                }
            });
        }
        if (view0!= null) {
            view0 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.replaceAlertBG();
                }
            });
        }
        if (view1 != null) {
            view1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.resetSettings();
                }
            });
        }
        // All thirteen info views share onInfo and pass the clicked view, so one method serves
        // every info icon.
        if (view2 != null) {
            view2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view3 != null) {
            view3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view4 != null) {
            view4 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view5 != null) {
            view5 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view6 != null) {
            view6 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view7 != null) {
            view7 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view8 != null) {
            view8 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view9 != null) {
            view9 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view10 != null) {
            view10 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view11 != null) {
            view11 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        if (view12 != null) {
            view12 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.onInfo(view);
                }
            });
        }
        // Only onProgressChanged forwards, and it ignores the fromUser flag, so progress set from
        // code fires the same handler as a drag.
        if (lengthSeekBar!= null) {
            lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    EditAlarmProfileActivity_.this.shakeLengthProgressChange(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (pressAndHoldSeekBar!= null) {
            pressAndHoldSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    EditAlarmProfileActivity_.this.pressAndHoldLengthProgressChange(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (shakeSeekBar!= null) {
            shakeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    EditAlarmProfileActivity_.this.shakeProgressChange(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (videoSeekBar!= null) {
            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    EditAlarmProfileActivity_.this.videoCountProgressChange(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (videoLengthSeekBar!= null) {
            videoLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    EditAlarmProfileActivity_.this.videoLengthProgressChange(i);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Binds modeDeterrent to its own RadioButton, the R.id.mode_deterrent view.
        modeDeterrent = ((RadioButton) hasViews.internalFindViewById(R.id.mode_deterrent));
        // Runs after all listeners are attached, so any check box or seek bar change made by these
        // setup calls reaches the handlers as well.
        tuneSupportActionBar();
        addAppStateListener();
        hideUIByBuildConfig();
        loadFromSettings();
        hideActionBar();
        hideVideoRecordingIfNeeded();
        heartbeatHideIfNeeded();
        pulseHideIfNeeded();
    }

    /**
     * Reads the profile name from the launch intent; if there are no extras or the key is absent,
     * bundleProfileName keeps its previous value (null on first launch).
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(BUNDLE_PROFILE_NAME_EXTRA)) {
                bundleProfileName = extras_.getString(BUNDLE_PROFILE_NAME_EXTRA);
            }
        }
    }

    /**
     * Re-injects extras whenever the intent is replaced, so bundleProfileName follows the new
     * intent when it carries the key.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Hands the parent's dialog call to UiThreadExecutor with zero delay so it runs on the main
     * thread; the caller returns without waiting for the dialog.
     */
    @Override
    protected void showErrorDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditAlarmProfileActivity_.super.showErrorDialog(message);
            }
        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditAlarmProfileActivity_.super.showErrorDialog(title, message);
            }
        }
        , 0);
    }

    /**
     * Same main-thread hand-off as the dialog methods, so progress views can be reverted from
     * background work.
     */
    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditAlarmProfileActivity_.super.revertProgress();
            }
        }
        , 0);
    }

    /**
     * Main-thread hand-off for hiding the progress bar; the parent spells the method name this
     * way, so an override must match it exactly.
     */
    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditAlarmProfileActivity_.super.hideProgrestBar();
            }
        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditAlarmProfileActivity_.super.showProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditAlarmProfileActivity_.super.hideProgressDialog();
            }
        }
        , 0);
    }

    /**
     * Runs the parent's save on a BackgroundExecutor task, so the caller, typically a UI handler,
     * returns at once and is not blocked by the server call.
     */
    @Override
    void saveServerSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")  {


            @Override
            public void execute() {
                // Any Throwable from the save is passed to the default uncaught exception handler
                // for the current thread rather than lost inside the executor.
                try {
                    EditAlarmProfileActivity_.super.saveServerSettings();
                }  catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder for intents that open this activity; it remembers which kind of fragment, if any,
     * started it, so the result goes back to the right component.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditAlarmProfileActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, chosen by the constructor used; both stay null
         * for the Context constructor.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EditAlarmProfileActivity_.class);
        }

        /**
         * The fragment's host activity becomes the builder's context, so the fragment must be
         * attached when the builder is created.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditAlarmProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditAlarmProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in priority order: support fragment, then framework fragment, then an
         * Activity context, then a plain context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no launch options, unlike the other branches that forward
                // lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result, so ActivityCompat is used there to
                    // handle the options bundle.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context starts the screen without any result; requestCode
                        // is dropped in this branch.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context, so callers can chain a transition after
            // the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the profile name under the same key that injectExtras_ reads on the receiving
         * side; the parameter name differs, but the key is the shared constant.
         */
        public EditAlarmProfileActivity_.IntentBuilder_ bundleProfileName(String viewTag) {
            return super.extra(BUNDLE_PROFILE_NAME_EXTRA, viewTag);
        }

    }

}
