/*
 * Adds the AndroidAnnotations wiring that EvidenceActivity needs: helper setup, view binding,
 * click handlers, thread switching and an intent builder. onCreate installs this activity's
 * view-change notifier. While that notifier is active, init_ creates the GPS helper, the remote
 * config and the server API action. onCreate then sets activity_evidence, which makes
 * onViewChanged look up the views, attach click listeners and call the base setup hooks, ending
 * with onAfterViews. The UI overrides re-run the base method on the main thread, and camera setup
 * and video upload run the base method on a background thread, so any thread can call either kind.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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

/**
 * Final, so this is the concrete activity to launch; the intent builders below target this class
 * rather than EvidenceActivity.
 */
public final class EvidenceActivity_ extends EvidenceActivity implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects the listeners registered during init_ and is fired from
     * each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one, so every registerOnViewChangedListener call made
        // while init_ and super.onCreate run lands on it; the previous notifier is put back right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the helpers and apiAction already exist if the base
        // onCreate needs them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, so the views are bound and onAfterViews
        // runs after the base onCreate has returned.
        setContentView(R.layout.activity_evidence);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T shows up as a ClassCastException at the caller's assignment,
        // and an id absent from the layout gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity as listener on the notifier installed in onCreate, so its own
        // setContentView calls lead back to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is in place lets onViewChanged find the new views; each
        // overload does this, so every layout change rebinds all fields and re-adds the click
        // listeners.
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
     * Launch entry point, e.g. EvidenceActivity_.intent(context).start() builds and fires an
     * intent for EvidenceActivity_.
     */
    public static EvidenceActivity_.IntentBuilder_ intent(Context context) {
        return new EvidenceActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants let startForResult deliver the result to that fragment instead of to
     * its activity.
     */
    public static EvidenceActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new EvidenceActivity_.IntentBuilder_(fragment);
    }

    public static EvidenceActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EvidenceActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the id is missing from the current layout; the listener
        // blocks below check for that before wiring clicks.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        record_video = ((RelativeLayout) hasViews.internalFindViewById(R.id.record_video));
        confirm_video = ((RelativeLayout) hasViews.internalFindViewById(R.id.confirm_video));
        time = ((TextView) hasViews.internalFindViewById(R.id.time));
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.preview_view));
        redCircleView = hasViews.internalFindViewById(R.id.rec);
        btnStart = ((ImageButton) hasViews.internalFindViewById(R.id.evidence_button_record));
        btnStop = ((ImageButton) hasViews.internalFindViewById(R.id.evidence_button_stop));
        flash = ((ImageView) hasViews.internalFindViewById(R.id.flash));
        changeCamera = ((ImageView) hasViews.internalFindViewById(R.id.changeCamera));
        play = ((ImageView) hasViews.internalFindViewById(R.id.play));
        pause = ((ImageView) hasViews.internalFindViewById(R.id.pause));
        retake = ((TextView) hasViews.internalFindViewById(R.id.retake));
        sendVideo = ((TextView) hasViews.internalFindViewById(R.id.use_video));
        if (btnStart!= null) {
            // Start and stop share one handler, which is passed the clicked view.
            btnStart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.btnStartStopRecordingOnClick(view);
                }

            });
        }
        if (btnStop!= null) {
            btnStop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.btnStartStopRecordingOnClick(view);
                }

            });
        }
        if (changeCamera!= null) {
            changeCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.btnChangeCameraOnClick(view);
                }

            });
        }
        if (retake!= null) {
            retake.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.retakeVideo();
                }

            });
        }
        if (play!= null) {
            play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.play();
                }

            });
        }
        if (pause!= null) {
            pause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.pause();
                }

            });
        }
        if (sendVideo!= null) {
            sendVideo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.useVideo();
                }

            });
        }
        // These run after every field above is set, with onAfterViews last, so the base setup code
        // sees the bound views (null only for ids absent from the layout).
        tuneSupportActionBar();
        addAppStateListener();
        onAfterViews();
    }

    @Override
    protected void showErrorDialog(final String errorString) {
        // Posts the base call to the main thread with no delay and returns at once, so a
        // background task can show the error without touching views off the UI thread; the dialog
        // appears after this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showErrorDialog(errorString);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String errorString) {
        // Same main-thread posting as the one-argument overload, with the title passed along.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showErrorDialog(title, errorString);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        // Like the other UI wrappers, this only queues the base call; code the caller runs right
        // after still sees the old progress state.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        // Show and hide are both queued in call order on the main thread, so a show followed by a
        // hide from the same thread ends hidden.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    @Override
    protected void hideCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.hideCameraPreview();
            }

        }
        , 0);
    }

    @Override
    protected void showCameraPreview() {
        // The only wrapper here with a delay: the base call runs 200 ms later, so a
        // hideCameraPreview queued within that window runs first.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showCameraPreview();
            }

        }
        , 200);
    }

    @Override
    protected void forceStopActivity() {
        // Also only queued, so the activity keeps running until the main thread reaches this task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.forceStopActivity();
            }

        }
        , 0);
    }

    @Override
    protected void restartCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.restartCameraPreview();
            }

        }
        , 0);
    }

    @Override
    protected void startCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.startCameraPreview();
            }

        }
        , 0);
    }

    @Override
    public void uploadEvidenceShowResult(final boolean success) {
        // success is captured as a final copy, so the queued runnable reports the value passed at
        // call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.uploadEvidenceShowResult(success);
            }

        }
        , 0);
    }

    @Override
    protected void adjustPreviewSize() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.adjustPreviewSize();
            }

        }
        , 0);
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showToast(text);
            }

        }
        , 0);
    }

    @Override
    protected void updateStartButtonState() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.updateStartButtonState();
            }

        }
        , 0);
    }

    @Override
    protected void doInitCameraInBackground(final SurfaceHolder surfaceHolder) {
        // Runs the base camera setup on a BackgroundExecutor thread with an empty id and serial
        // and no delay; the method returns before setup is done, so the caller cannot assume the
        // camera is ready.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EvidenceActivity_.super.doInitCameraInBackground(surfaceHolder);
                } catch (Throwable e) {
                    // Any throwable from the base call is handed to the default uncaught-exception
                    // handler, so a failure is treated like an uncaught crash rather than ending
                    // only this task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void uploadEvidenceVideo(final String videoFile, final String title, final String description) {
        // Upload also runs off the main thread and returns at once; a result shown through
        // uploadEvidenceShowResult is posted back to the main thread by that wrapper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EvidenceActivity_.super.uploadEvidenceVideo(videoFile, title, description);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent for EvidenceActivity_ and remembers which fragment, if any, should
     * receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EvidenceActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, EvidenceActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), EvidenceActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EvidenceActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the launcher in this order: support fragment, platform fragment, Activity
            // context, any other context. The support-fragment path drops lastOptions. A
            // non-Activity context uses plain startActivity, so requestCode is ignored and no
            // result comes back.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the launching context so the caller can chain follow-up calls after the start.
            return new PostActivityStarter(context);
        }

    }

}
