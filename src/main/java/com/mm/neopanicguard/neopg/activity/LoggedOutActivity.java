package com.mm.neopanicguard.neopg.activity;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * The signed-out start screen: sign in or show interest. Opened with the fake-exit extras it
 * stands in for a logged-out app while the duress alarm runs, and hands those flags on to the
 * sign-in screen.
 */
@EActivity(R.layout.activity_login_register_actyvity)
public class LoggedOutActivity extends FakeLoginActivity {

    @Bean
    ServerApiErrorHandler myErrorHandler;

    @AfterInject
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    @Click(R.id.login_button)
    void goToLoginActivity() {
        LoginActivity_.intent(this)
                .fakeExit(fakeExit)
                .fakeExitFromAlarm(fakeExitFromAlarm)
                .start();
    }

    @Click(R.id.show_interest_button)
    void goToInterestActivity() {
        ShowInterestActivity_.intent(this).start();
    }
}
