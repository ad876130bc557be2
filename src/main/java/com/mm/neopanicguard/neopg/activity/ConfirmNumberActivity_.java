/*
 * Subclass of ConfirmNumberActivity that wires its collaborators, views and threads through
 * AndroidAnnotations helpers. onCreate installs its own OnViewChangedNotifier so that init_ can
 * register this activity as a listener and fill the inherited fields, then restores the previous
 * notifier and sets the layout. Each setContentView overload notifies the listeners, which leads
 * to onViewChanged: it binds the views, attaches click and text listeners, then runs the screen's
 * setup calls. The overridden UI methods are queued on the main thread, and doUpdate runs on a
 * background executor; each delegates to the superclass version. IntentBuilder_ starts the screen
 * from a Context or from either kind of Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmNumberActivity_ extends ConfirmNumberActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during init_; calling notifyViewChanged on it triggers
     * onViewChanged once a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registration in init_ lands on it;
        // the previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the collaborator fields are already assigned when
        // the superclass onCreate body runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored and still reaches onViewChanged,
        // because the setContentView overloads notify this instance's own field rather than the
        // current global one.
        setContentView(R.layout.activity_confirm_number);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller expects; a wrong type fails with
        // ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        // Unlike the three getInstance_ lookups above, a new ServerApiAction_ is built for each
        // activity instance.
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the superclass has installed the views, so the lookups in
        // onViewChanged can find them.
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
     * Entry points for launching this screen; the overloads differ only in which host receives a
     * result from startForResult.
     */
    public static ConfirmNumberActivity_.IntentBuilder_ intent(Context context) {
        return new ConfirmNumberActivity_.IntentBuilder_(context);
    }

    public static ConfirmNumberActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ConfirmNumberActivity_.IntentBuilder_(fragment);
    }

    public static ConfirmNumberActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ConfirmNumberActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks the id; only the listener bindings below check
        // for null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        oldPhone = ((TextView) hasViews.internalFindViewById(R.id.phone_3));
        countryCodes = ((TextView) hasViews.internalFindViewById(R.id.country_codes_edittext));
        editText = ((EditText) hasViews.internalFindViewById(R.id.phone_2_edittext));
        header = ((TextView) hasViews.internalFindViewById(R.id.phone_2));
        // The done button is kept as a plain View because it is only used for its click.
        View view = hasViews.internalFindViewById(R.id.done_button);
        if (countryCodes != null) {
            countryCodes.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmNumberActivity_.this.setUpCountryCodes();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmNumberActivity_.this.done();
                }
            });
        }
        // currentPhone starts out as the same TextView object as oldPhone.
        currentPhone = oldPhone;
        // Same id as editText, looked up again into a final local so the watcher can pass that
        // reference to textChange.
        final TextView view_ = ((TextView) hasViews.internalFindViewById(R.id.phone_2_edittext));
        if (view_!= null) {
            view_.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every edit of the field; the other two watcher callbacks do
                    // nothing.
                    ConfirmNumberActivity_.this.textChange(view_);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
        // These setup calls run only after every view field above has been assigned.
        tuneSupportActionBar();
        addAppStateListener();
        addFilterToEditText();
        hideActionBar();
        setOldPhone();
        updateBrandName();
        setDefaultCountryCode();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Queued on the main thread with an empty id and zero delay, so it can be called from any
        // thread; the superclass body runs from the main thread's queue.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        // Same queuing as the one-argument version; title and message are captured as finals for
        // the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        // Queued on the main thread so a background caller can reset the progress view.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        // Also queued on the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        // Queued on the main thread; the dialog appears when the queued task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        // Queued on the main thread, so a hide requested from a background task is ordered after
        // an earlier queued show.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    @Override
    void doFinish(final DefaultJsonResponse response) {
        // The response is captured as a final so the queued task can hand it to the superclass on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.doFinish(response);
            }
        }, 0L);
    }

    @Override
    void doUpdate(final String phone, final String countryCode) {
        // The superclass update runs on a background thread with an empty id and no delay, so this
        // call returns before the update finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConfirmNumberActivity_.super.doUpdate(phone, countryCode);
                } catch (Throwable e) {
                    // Any Throwable from the update goes to the default uncaught exception
                    // handler, reported on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the Intent for this activity and starts it, routing a result back to whichever host
     * created it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfirmNumberActivity_.IntentBuilder_> {

        /**
         * The constructor used sets at most one of these; with neither set, the Context alone
         * decides how to start.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmNumberActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the Context for the Intent.
            super(fragment.getActivity(), ConfirmNumberActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmNumberActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routing order: support fragment, then framework fragment, then an Activity context;
            // a plain Context starts the activity without a result, so requestCode is dropped
            // there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same Context used for the launch.
            return new PostActivityStarter(context);
        }

    }

}
