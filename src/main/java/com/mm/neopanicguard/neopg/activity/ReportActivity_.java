/*
 * Wraps ReportActivity with view binding, dependency setup and thread dispatch. onCreate makes
 * this instance's notifier current while init_ registers the activity as a listener and fills the
 * injected fields. It then restores the previous notifier after super.onCreate. Every
 * setContentView overload then fires onViewChanged, which looks up the view fields and attaches
 * click handlers. The UI-changing overrides post their work to the main thread, and sendReport
 * runs on a background thread. IntentBuilder_ launches the screen from a Context, a framework
 * Fragment or a support Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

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

public final class ReportActivity_ extends ReportActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in init_; setContentView notifies it directly, so binding
     * does not depend on which notifier is globally current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs between the two replaceNotifier calls so its listener registration lands on
        // this instance's notifier. It also runs before super.onCreate, so the injected fields are
        // already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // T is inferred from the assignment target, so a view whose type does not match the field
        // fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * Fills the base class's helper fields: GPS utilities and remote config come from
     * getInstance_, and a new ServerApiAction_ is created for this activity.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the layout is attached; onViewChanged looks views up by id and would
        // find nothing earlier.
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

    public static ReportActivity_.IntentBuilder_ intent(Context context) {
        return new ReportActivity_.IntentBuilder_(context);
    }

    public static ReportActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ReportActivity_.IntentBuilder_(fragment);
    }

    public static ReportActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ReportActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the current layout has no view with that id, so the listener
        // blocks below skip missing views.
        progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = hasViews.internalFindViewById(R.id.profile_name_textview);
        reportName = hasViews.internalFindViewById(R.id.report_name);
        reportAddImage = hasViews.internalFindViewById(R.id.report_add_image);
        reportImageCount = hasViews.internalFindViewById(R.id.report_image_count);
        reportEdit = hasViews.internalFindViewById(R.id.report_edit);
        isAnonymous = hasViews.internalFindViewById(R.id.anonymous_tick);
        View view_report_send = hasViews.internalFindViewById(R.id.report_send);
        View view_anonymous_ll = hasViews.internalFindViewById(R.id.anonymous_ll);

        // All three clickable views forward to the same base onClick(View), which receives the
        // clicked view and must tell them apart itself.
        if (reportAddImage != null) {
            reportAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportActivity_.this.onClick(view);
                }
            });
        }
        if (view_report_send != null) {
            view_report_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportActivity_.this.onClick(view);
                }
            });
        }

        if (view_anonymous_ll != null) {
            view_anonymous_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportActivity_.this.onClick(view);
                }
            });
        }
        // Runs after the views are bound, and again on every later setContentView call.
        tuneSupportActionBar();
        addAppStateListener();

    }

    @Override
    protected void showErrorDialog(final String message) {
        // runTask with an empty id and zero delay posts the call to the main thread. Background
        // work such as sendReport can therefore trigger the dialog, and the dialog appears after
        // this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        // Same main-thread posting as the one-argument overload; both strings are captured for the
        // Runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        // Posted to the main thread so it can be called from sendReport's worker thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        // Posted to the main thread like the other UI overrides.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        // Posted, so the dialog shows only after the current main-thread work finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        // Posted to the main thread; a show followed by a hide runs in posting order.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void uploadReportShowResult(final boolean type, final String errorMessage) {
        // The flag and message are captured unchanged and handed to the base method on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportActivity_.super.uploadReportShowResult(type, errorMessage);
            }
        }, 0L);
    }

    @Override
    void sendReport() {
        // The empty id, zero delay and empty serial run the base sendReport on a pool thread right
        // away, without queuing behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReportActivity_.super.sendReport();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught handler for the worker
                    // thread, so a failure is reported like a crash instead of being lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds an Intent for ReportActivity_. The fragment constructors take their Context from
     * fragment.getActivity() and keep the fragment so results go back to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ReportActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment, framework fragment, Activity
            // context. A non-Activity context falls back to plain startActivity, because it cannot
            // receive a result.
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

    }

}
