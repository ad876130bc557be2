/*
 * Extends ActionActivity to fill in its dependencies, intent extras and views, and to move chosen
 * superclass methods onto the main thread or a background executor. onCreate makes this activity's
 * notifier the current one and runs init_, which registers this activity as a view listener,
 * fetches singletons, reads extras and builds the API helpers, before calling super.onCreate.
 * Every setContentView override then fires the notifier, and onViewChanged binds the views,
 * attaches click handlers and runs the setup calls. The nested IntentBuilder_ builds the launching
 * intent and its two string extras.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.util.MultiValueMap;

public final class ActionActivity_
    extends ActionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the message field; injectExtras_ reads it and IntentBuilder_.message writes
     * it.
     */
    public final static String MESSAGE_EXTRA = "message";
    /**
     * Bundle key for the messageString field; injectExtras_ reads it and
     * IntentBuilder_.messageString writes it.
     */
    public final static String MESSAGE_STRING_EXTRA = "LocationServiceMessage";
    /**
     * Owned by this instance; listeners registered while it is the current notifier are told each
     * time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays current only for init_ and super.onCreate, so the registration in
        // init_ lands here; the previous notifier is put back afterwards so later registrations
        // elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the fields are set and the listener is registered before
        // any setContentView that super.onCreate triggers fires the notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is chosen by the caller, so a view of another type fails with
        // ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    /**
     * The listener is registered first; the API helpers are built with this activity as their
     * context; the exception handler is set last.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        getDirectionsFromGoogle = new GetDirectionsFromGoogle_(this);
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so lookups in onViewChanged can find
        // the views; each of the three overloads does the same.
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
     * The overload used decides which path IntentBuilder_.startForResult takes to launch the
     * activity.
     */
    public static ActionActivity_.IntentBuilder_ intent(Context context) {
        return new ActionActivity_.IntentBuilder_(context);
    }

    public static ActionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ActionActivity_.IntentBuilder_(fragment);
    }

    public static ActionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActionActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Called by the notifier after each setContentView, so a second call rebinds the views,
     * attaches fresh listeners and runs the setup calls again. An id absent from the layout leaves
     * its field null, and the null checks below then skip its listener. The five buttons all go to
     * tabSelected with the clicked view; checkPhone goes to confirmNumber.
     */
    public void onViewChanged(HasViews hasViews) {
        btnExit = ((Button) hasViews.internalFindViewById(R.id.btn_exit));
        btnMenu = ((Button) hasViews.internalFindViewById(R.id.btn_settings));
        drawerListView = ((ListView) hasViews.internalFindViewById(R.id.left_drawerlist));
        drawerListLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.left_drawer_layout));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        checkPhone = ((LinearLayout) hasViews.internalFindViewById(R.id.check_phone));
        bottomBarSwitcher = ((ImageView) hasViews.internalFindViewById(R.id.bottombar_switcher));
        bottomBar = ((LinearLayout) hasViews.internalFindViewById(R.id.bottombar));
        rlContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_container));
        contentFrame = ((FrameLayout) hasViews.internalFindViewById(R.id.content_frame));
        btnHome = ((Button) hasViews.internalFindViewById(R.id.btn_home));
        btnJourney = ((Button) hasViews.internalFindViewById(R.id.btn_journey));
        btnMeeting = ((Button) hasViews.internalFindViewById(R.id.btn_meeting));
        checkPhoneMessage = ((TextView) hasViews.internalFindViewById(R.id.check_phone_message));
        if (btnExit!= (null)) {
            btnExit.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }

            }
            );
        }
        if (btnMenu!= (null)) {
            btnMenu.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }

            }
            );
        }
        if (btnMeeting!= (null)) {
            btnMeeting.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }

            }
            );
        }
        if (btnJourney!= (null)) {
            btnJourney.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }

            }
            );
        }
        if (btnHome!= (null)) {
            btnHome.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }

            }
            );
        }
        if (checkPhone!= (null)) {
            checkPhone.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActionActivity_.this.confirmNumber();
                }

            }
            );
        }
        // These five calls run in this order and only after every view field above has been
        // assigned.
        tuneSupportActionBar();
        addAppStateListener();
        hideJourney();
        hideActionBar();
        sendShowConfirmDialog();
    }

    /**
     * Only keys that are present are read, so a missing key or a null bundle leaves the field at
     * its earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= (null)) {
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = extras_.getString(MESSAGE_EXTRA);
            }
            if (extras_.containsKey(MESSAGE_STRING_EXTRA)) {
                messageString = extras_.getString(MESSAGE_STRING_EXTRA);
            }
        }
    }

    /**
     * Reads extras again so values from the new intent replace the old; keys the new intent lacks
     * keep their previous values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches after super by request code; resultCode and data go through unchanged, and
        // any other code is ignored.
        switch (requestCode) {
            case  10 :
                onAvatarChoose(resultCode, data);
                break;
            case  9162 :
                onPicChoose(resultCode, data);
                break;
            case  6709 :
                cropResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void showErrorDialog(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.showErrorDialog(error);
            }

        }
        , 0L);
    }

    @Override
    protected void showErrorDialog(final String hHeader, final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.showErrorDialog(hHeader, error);
            }

        }
        , 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.revertProgress();
            }

        }
        , 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.hideProgrestBar();
            }

        }
        , 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.showProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.hideProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void selectItem(final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.selectItem(position);
            }

        }
        , 0L);
    }

    @Override
    void hidePanel() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.hidePanel();
            }

        }
        , 0L);
    }

    @Override
    void startMeetingFragment(final int hour, final int minute, final boolean manDown) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActionActivity_.super.startMeetingFragment(hour, minute, manDown);
            }

        }
        , 0L);
    }

    @Override
    void delayToHide() {
        // Runs super.delayToHide on a background thread 8000 ms after the call. The id lets
        // BackgroundExecutor.cancelAll cancel a pending run; each call schedules its own task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task_hide", 8000L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.delayToHide();
                } catch (Throwable e) {
                    // Errors thrown on the executor thread go to the process-wide default handler
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onPasswordSet(final String hPass) {
        // Empty id, no delay and empty serial key: runs at once in the background and is not
        // ordered against the other tasks here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.onPasswordSet(hPass);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doStopJourneyAction() {
        // Runs super.doStopJourneyAction in the background; any throwable goes to the default
        // handler as above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.doStopJourneyAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doCancelJourneyAction() {
        // Same background pattern as doStopJourneyAction, with no ordering between the two if both
        // are called.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.doCancelJourneyAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doLogout() {
        // Runs super.doLogout in the background, so the call returns before logout finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.doLogout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendCreateMeetingToServer(final int hour, final int minute, final boolean manDown, final String description) {
        // All four arguments are captured and passed unchanged to super on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.sendCreateMeetingToServer(hour, minute, manDown, description);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateTimer(final String message) {
        // The message is captured when called; several calls can run concurrently because no
        // serial key is set.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.updateTimer(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void cancelMeetingAction() {
        // Runs super.cancelMeetingAction in the background with the usual error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.cancelMeetingAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getDangerZones() {
        // Runs super.getDangerZones in the background; results reach the UI only through methods
        // super calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.getDangerZones();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getRoutPointsFromGoogle() {
        // Runs super.getRoutPointsFromGoogle in the background and returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.getRoutPointsFromGoogle();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void updateAvatar(final MultiValueMap<String, Object> formData) {
        // The formData reference is captured as is and used later by super on the background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActionActivity_.super.updateAvatar(formData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an intent for this activity; the constructor decides where startForResult sends it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActionActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the matching constructor; with neither set,
         * the context launches.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's activity, so the fragment must be attached when the
            // builder is made, since getActivity() is null otherwise.
            super(fragment.getActivity(), ActionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context through ActivityCompat.
            if (fragmentSupport_!= (null)) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= (null)) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for chained post-start actions on the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Puts the string under MESSAGE_EXTRA and returns the builder so calls can be chained.
         */
        public ActionActivity_.IntentBuilder_ message(String message) {
            return super.extra(ActionActivity_.MESSAGE_EXTRA, message);
        }

        /**
         * Puts the string under MESSAGE_STRING_EXTRA and returns the builder for chaining.
         */
        public ActionActivity_.IntentBuilder_ messageString(String messageString) {
            return super.extra(ActionActivity_.MESSAGE_STRING_EXTRA, messageString);
        }

    }

}
