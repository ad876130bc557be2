/*
 * Subclass of ContactsActivity that supplies its collaborators, binds its views once a layout is
 * set, and moves a set of the parent's methods onto the main thread or a background pool. onCreate
 * installs its own notifier while init_ and super.onCreate run, then sets the layout, and that
 * fires onViewChanged to look up views and run the parent's startup calls. The dialog, progress
 * and view-update methods are passed to UiThreadExecutor. The network methods run on
 * BackgroundExecutor, and any throwable goes to the default uncaught handler. IntentBuilder_
 * starts this activity from a Context, a platform Fragment or a support Fragment.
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
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsActivity_ extends ContactsActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during init_ and is fired by every setContentView overload
     * below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to come before init_ so that registerOnViewChangedListener(this) lands in
        // this notifier. The previous one is restored afterwards so that objects built later do
        // not register here. The layout is set only after super.onCreate, so the fields assigned
        // in init_ exist before onViewChanged runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_contacts);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller's
        // assignment, not here.
        return (T) findViewById(id);
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate already sees these collaborators.
     * setExceptionHandler is called last, after the error handler and apiAction have been
     * assigned.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so onViewChanged runs again on every layout
        // change, not only on the first.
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

    public static ContactsActivity_.IntentBuilder_ intent(Context context) {
        return new ContactsActivity_.IntentBuilder_(context);
    }

    public static ContactsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ContactsActivity_.IntentBuilder_(fragment);
    }

    public static ContactsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ContactsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup uses the current layout; an id that is absent from it leaves the field
        // null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        stickyGridHeadersGridView = ((StickyGridHeadersGridView) hasViews.internalFindViewById(R.id.gridView));
        // These calls run only after all four views are bound, and firstimeGetContacts comes last
        // so it can use them.
        tuneSupportActionBar();
        addAppStateListener();
        tuneSupportActionBar();
        hideActionBar();
        firstimeGetContacts();
    }

    @Override
    protected void showErrorDialog(final String error) {
        // The call is handed to the main thread with no delay, so it can be called from a
        // background method such as getContacts.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.showErrorDialog(error);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.showErrorDialog(title, error);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        // Like the other UI-thread overrides, this returns at once; the parent's revertProgress
        // runs later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    @Override
    void updateViews() {
        // updateViews can be requested from worker threads, because the parent's body only ever
        // runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.updateViews();
            }
        }, 0L);
    }

    @Override
    void showTextAlertDialog(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsActivity_.super.showTextAlertDialog(text);
            }
        }, 0L);
    }

    @Override
    void deleteContactFromGroup(final EmergencyContactsSendJson xmlRequest) {
        // The parent's request runs on a pool thread with no delay, so this method returns before
        // the server has answered.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.deleteContactFromGroup(xmlRequest);
                } catch (Throwable e) {
                    // Throwables from pool threads are passed to the default uncaught handler with
                    // the worker thread, so they reach the same handler as main-thread crashes
                    // instead of ending silently inside the pool.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getContacts() {
        // getContacts runs off the main thread; showing its results goes through the UI-thread
        // overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.getContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendGroupUpdate(final OneGroupResponse group, final boolean enabledGroup) {
        // Both arguments are captured as finals, so the group object is read when the task runs,
        // not when this method is called.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.sendGroupUpdate(group, enabledGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void removeGroupNetworkCall(final String groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.removeGroupNetworkCall(groupId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void groupCreateRequest(final String name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.groupCreateRequest(name);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Keeps the fragment it was built from, so that startForResult can deliver the result to that
     * fragment rather than to its activity.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ContactsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the intent's context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), ContactsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ContactsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then platform fragment, then an Activity context,
            // and otherwise a plain startActivity. On that last path the request code is dropped
            // and no result comes back. The support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned on every path, wrapping the same context that was used to build the intent.
            return new PostActivityStarter(context);
        }

    }

}
