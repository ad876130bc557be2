package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.mm.neopanicguard.neopg.api.login.LoginApi_;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that supplies LoginActivity's collaborators, reads the fake-exit extras, binds the
 * sign-in views and clicks, and moves the server calls off the main thread and their results back
 * onto it. Start this class rather than the base one.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys, the same as the other fake-login screens use, so the flags can be handed on.
     */
    public final static String FAKE_EXIT_EXTRA = "ALARM";
    public final static String FAKE_EXIT_FROM_ALARM_EXTRA = "FROM_ALARM";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate sets its own layout, and that setContentView is what binds the views.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        // Extras are read before super.onCreate, so onResume already sees the fake-exit flags.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        mLoginApi = new LoginApi_(this);
        // Both need the objects made above; without initRootLoginUrl the login API's root URL
        // stays empty.
        setExceptionHandler();
        initRootLoginUrl();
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        mUsernameEditText = ((EditText) hasViews.internalFindViewById(R.id.edit_email));
        mPasswordEditText = ((EditText) hasViews.internalFindViewById(R.id.edit_password));
        tvForgotPassword = ((TextView) hasViews.internalFindViewById(R.id.bForgotPassword));
        data = ((TextView) hasViews.internalFindViewById(R.id.data));
        View view_bLogin = hasViews.internalFindViewById(R.id.bLogin);
        View view_not_registered_button = hasViews.internalFindViewById(R.id.not_registered_button);
        if (tvForgotPassword!= null) {
            tvForgotPassword.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.forgotPasswordClick();
                }

            }
            );
        }
        if (view_bLogin!= null) {
            view_bLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.login();
                }

            }
            );
        }
        if (view_not_registered_button!= null) {
            view_not_registered_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginActivity_.this.register();
                }

            }
            );
        }
        // A changed login clears the saved password, so one user's password is never sent with
        // another user's email.
        final TextView view_edit_email = ((TextView) hasViews.internalFindViewById(R.id.edit_email));
        if (view_edit_email!= null) {
            view_edit_email.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LoginActivity_.this.resetPasswordWhenLoginChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            }
            );
        }
        tuneSupportActionBar();
        addAppStateListener();
        // Runs after the watcher is in place: it fills the saved login first and the password
        // after it, so the saved password survives.
        setKeyListener();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FAKE_EXIT_EXTRA)) {
                fakeExit = extras_.getBoolean(FAKE_EXIT_EXTRA);
            }
            if (extras_.containsKey(FAKE_EXIT_FROM_ALARM_EXTRA)) {
                fakeExitFromAlarm = extras_.getBoolean(FAKE_EXIT_FROM_ALARM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showErrorDialog(message);
            }

        }
        , 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showErrorDialog(title, message);
            }

        }
        , 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.revertProgress();
            }

        }
        , 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.hideProgrestBar();
            }

        }
        , 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.hideProgressDialog();
            }

        }
        , 0L);
    }

    @Override
    void abortLogin(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.abortLogin(errorMessage);
            }

        }
        , 0L);
    }

    @Override
    void showUnableToLoginDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.showUnableToLoginDialog();
            }

        }
        , 0L);
    }

    @Override
    void checkPlaces(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.checkPlaces(success);
            }

        }
        , 0L);
    }

    @Override
    void processSettingsResponse(final RegistrationSettingsResponse result) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoginActivity_.super.processSettingsResponse(result);
            }

        }
        , 0L);
    }

    @Override
    void getAppSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.getAppSettings();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doActionLogin(final String email, final String password, final String device_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doActionLogin(email, password, device_id);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getPlacesFromPg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.getPlacesFromPg();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doForgotPasswordAction(final String email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doForgotPasswordAction(email);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void checkLogin(final LoginResponse loginResponse, final SettingsResponse settingsResponse) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.checkLogin(loginResponse, settingsResponse);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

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

        public LoginActivity_.IntentBuilder_ fakeExit(boolean fakeExit) {
            return super.extra(FAKE_EXIT_EXTRA, fakeExit);
        }

        public LoginActivity_.IntentBuilder_ fakeExitFromAlarm(boolean fakeExitFromAlarm) {
            return super.extra(FAKE_EXIT_FROM_ALARM_EXTRA, fakeExitFromAlarm);
        }

    }

}
