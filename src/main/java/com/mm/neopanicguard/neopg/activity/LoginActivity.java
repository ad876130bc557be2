/*
 * Drives the sign-in screen. On creation it fetches registration settings in the background, which
 * show or hide the register button and are stored in Session. On login it checks the input, saves
 * the credentials and posts them with the device id, the last GPS fix and the FCM token. A
 * returned token goes into Session.ACCESS_TOKEN, then app settings and places are fetched in turn
 * before ActionActivity_ is launched in a cleared task, and a 401 retries against the next root
 * URL prefix. Background-annotated methods run off the UI thread and report through
 * UiThread-annotated methods or dialog helpers, and when fakeExit is set both the login and
 * forgot-password buttons open a PIN fragment instead.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.api.login.LoginApi;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.PasswordResetDialog;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.registration.RegistryActivity_;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.ConnectivityUtils;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.OAuthRequestBuilder;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.UUIDUtils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.video.RecordingObserver;

import io.flic.poiclib.FlicManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Implements the password-reset dialog callback, which forwards to doForgotPasswordAction, and the
 * camera recording observer, whose callback does nothing on this screen.
 */
public class LoginActivity extends FakeLoginActivity implements PasswordResetDialog.OnResetPassword, RecordingObserver {
    private static final String PLACES_ACTION_GET_ALL = "get_all";
    private static final String STATUS_ERROR = "error";

    @ViewById(R.id.edit_email)
    EditText mUsernameEditText;
    @ViewById(R.id.edit_password)
    EditText mPasswordEditText;

    @ViewById(R.id.bForgotPassword)
    TextView tvForgotPassword;

    @ViewById(R.id.data)
    TextView data;

    /**
     * REST client used here for signIn; its root URL is switched together with apiAction's by
     * updateRootUrl and resetRootUrlPrefixIndex, so both clients share one server.
     */
    @RestService
    LoginApi mLoginApi;

    /**
     * Installed on apiAction by setExceptionHandler.
     */
    @Bean
    ServerApiErrorHandler myErrorHandler;
    /**
     * Request code for RegistryActivity_; onActivityResult logs in with the returned email and
     * password only when this code comes back with RESULT_OK.
     */
    private static final int REGISTRATION = 10101;


    /**
     * Initialised against R.id.surfaceView in onResume only after a fake exit; onStop detaches the
     * observer, stops recording and releases the camera when it is non-null.
     */
    CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pg);
        // getAppSettings runs in the background, so the layout is shown before the registration
        // settings arrive and the register button changes later.
        getAppSettings();
    }


    /**
     * Сеттим алгоритм выполняемый приложением при каждой перезагрузке приложения
     * например после закрытия и в блоке после создания
     */
    @Override
    protected void onResume() {
        super.onResume();

        stopShakeService();
        stopSoftAlertSerice();
        //after press the back button - when fake exit maybe was fake exit from the alarm
        if (fakeExit || fakeExitFromAlarm) {
            // The camera preview and recording are prepared only when returning from a fake exit;
            // otherwise the camera is left untouched here.
            cameraManager.setObserver(this);
            cameraManager.init((SurfaceView) findViewById(R.id.surfaceView), Session.PROFILE_VIDEORECORDING);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        stopLocationService();
        stopShakeService();
        setShouldUpdateGlobalSettings(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stop all recording processes and clear camera
        if (cameraManager != null) {
            // Runs on every stop, so a recording started after a fake exit does not outlive the
            // visible screen.
            cameraManager.setObserver(null);
            cameraManager.stopRecording();
            cameraManager.releaseCamera();
        }
    }

    /**
     * Routes apiAction REST errors to myErrorHandler, then sets the phone number and refreshes the
     * Session event id.
     */
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
        setPhoneNo();
        Session.updateEventID();
    }

    /**
     * Points mLoginApi at whichever root URL prefix RootUrlUtils currently holds.
     */
    void initRootLoginUrl() {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        mLoginApi.setRootUrl(rootUrlUtils.getRootUrl());
    }

    /**
     * Сеттим действия при нажатии на клавишу enter
     * Сеттим сохраненный логин и пароль
     */
    void setKeyListener() {
        // Both fields are prefilled from Storage, which proceedWithLogin and onActivityResult
        // overwrite on each attempt.
        Storage storage = Storage.getInstance(this);
        int length = storage.getLogin().length();
        mUsernameEditText.setText(storage.getLogin());
        mPasswordEditText.setText(storage.getPass());


        /**
         * При нажатии на enter поле email
         */
        mUsernameEditText.setOnKeyListener((v, keyCode, event) -> {
            // Only ENTER key-up moves focus to the password field and consumes the event; key-down
            // and other keys return false so the field handles them normally.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                mUsernameEditText.clearFocus();
                mPasswordEditText.requestFocus();
                return true;
            }
            return false;
        });

        /**
         * При нажатии на enter поле пассворд
         */
        mPasswordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // A null event comes when the keyboard sends only the action id; for a real key
                // event only the up starts login, so one press does not log in twice. Returning
                // false lets the IME finish its default handling.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    login();
                }
            }
            return false;
        });



        // Runs after the saved credentials are in the fields, since login() reads them; checkLogin
        // calls setAutologin(true) after a successful login.
        if (shouldAutoLogin()){
            login();
        }
    }

    /**
     * When you click the button to reset the password
     */
    @Click(R.id.bForgotPassword)
    void forgotPasswordClick() {
        // With a fake exit active the button opens the PIN fragment instead of the reset flow, the
        // same as login().
        if (fakeExit) {
            pinShown = true;
            showNewPinCodeFragment(33);
        } else {
            // Checked before the dialog, so a reset is not offered while offline.
            if (!ConnectivityUtils.isConnected(this)) {
                showErrorDialog(getString(R.string.server_temporarily_unavailable));
            } else {
                PasswordResetDialog passwordResetDialog = PasswordResetDialog.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Committing with state loss allowed avoids the exception thrown after
                // onSaveInstanceState, at the cost that the dialog may not survive a restore.
                ft.add(passwordResetDialog, "");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Действие при нажании кнопки логин, проверяем все по пунктам и выполняем в случае успеха логин
     */
    void proceedWithLogin() {

        // Either field empty stops here before any storage or network work.
        if (TextUtils.isEmpty(mUsernameEditText.getText()) || TextUtils.isEmpty(mPasswordEditText.getText())) {
            showErrorDialog(getString(R.string.enter_login_and_password));
            return;
        }
        String password = mPasswordEditText.getText().toString();
        String userName = mUsernameEditText.getText().toString();
        showProgressDialog();

        // Credentials are saved before the request, so even a failed login leaves them prefilled
        // next time.
        Storage storage = Storage.getInstance(getApplicationContext());
        storage.setLogin(userName);
        storage.setPass(password);
        storage.save();

        // doActionLogin runs on a background thread; the progress dialog stays up until one of its
        // result paths hides it.
        doActionLogin(userName, password, UUIDUtils.id(getApplicationContext()));

    }

    @Click(R.id.bLogin)
    void login() {
        if (fakeExit) {
            pinShown = true;
            showNewPinCodeFragment(33);
        } else {
            // Checks run in order network, location, then free storage, and the first failing one
            // ends the attempt.
            if (!isNetworkAvailable()) {
                return;
            }

            if (!isLocationaAvalible()) {
                return;
            }

            if(!isExternalStorageSpaceAvailable()){
                return;
            }

            proceedWithLogin();
        }


    }

    @Click(R.id.not_registered_button)
    void register() {
        // The result comes back to onActivityResult under REGISTRATION.
        Intent intent = new Intent();
        intent.setClass(this, RegistryActivity_.class);
        startActivityForResult(intent, REGISTRATION);
    }

    void resetPasswordWhenLoginChanged() {
        mPasswordEditText.setText("");
    }

    @Background
    void getAppSettings() {

        // Any exception leaves result null and nothing is updated, so the register button keeps
        // its current visibility and registration settings stay unset.
        RegistrationSettingsResponse result = null;
        try {
            result = apiAction.getSettingsForRegistration();
            Log.d("getAppSettings", "getAppSettings: response == null " + (result == null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null) {
            processSettingsResponse(result);
        }
    }

    /**
     * Выполнение логина и получаем токен от сервера
     * @param email email
     * @param password password
     */
    @Background
    void doActionLogin(String email, String password, String device_id) {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Without a GPS fix the strings 0.0 are sent for both coordinates; only GPS_PROVIDER
            // is consulted.
            String latitude = "0.0";
            String longitude = "0.0";

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }

            // Session.FCM_TOKEN is sent with the credentials; the two trailing empty strings go to
            // OAuthRequestBuilder unchanged.
            LoginResponse loginResponse = mLoginApi
                    .signIn(OAuthRequestBuilder
                            .getBodyParametersWithGcm(email, password, Session.FCM_TOKEN,
                                    latitude, longitude, device_id, "", ""));

            L.d("RESPONSE --->" + loginResponse);
            // An empty token means the server refused the login; flatError carries its message to
            // abortLogin on the UI thread.
            if (TextUtils.isEmpty(loginResponse.getAuthToken())) {
                abortLogin(loginResponse.flatError());
                return;
            }
            // The token is in Session before apiAction.getAppSettings runs synchronously on this
            // thread; its result is then handed to checkLogin, which runs as a separate background
            // task.
            Session.ACCESS_TOKEN = loginResponse.getAuthToken();
           checkLogin(loginResponse, apiAction.getAppSettings());
        } catch (final Exception e) {
            // A 401 advances the prefix index and retries with the current text of the fields.
            // Example: with three prefixes starting at index 0, two 401s retry on indices 1 and 2,
            // and a third at the last index falls through; any other client error resets the
            // prefix index too.
            if (e instanceof HttpClientErrorException) {
                HttpStatus statusCode = ((HttpClientErrorException) e).getStatusCode();
                if (statusCode.value() == HttpStatus.UNAUTHORIZED.value() && !isLastIndex()){
                    updateRootUrl();
                    doActionLogin(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString(), UUIDUtils.id(getApplicationContext()));
                    return;
                }
                resetRootUrlPrefixIndex();
            }
            // Any other exception ends here, including a missing location permission or a null
            // loginResponse.
            L.e(e.getMessage());
            showUnableToLoginDialog();
        }

    }

    /**
     * Скрываем прогресс и показываем сообщение об ошибке
     * @param errorMessage errorMessage
     */
    @UiThread
    void abortLogin(String errorMessage) {

        hideProgressDialog();
        showErrorDialog(errorMessage);
    }

    /**
     * Получаем с сервера все места
     */
    @Background
    void getPlacesFromPg() {
        try {
            // The list is kept in Session so checkPlaces can show the server message on failure;
            // on an exception the previous Session value is left, so the generic server error is
            // shown unless an older unsuccessful list is stored.
            Session.destinationListJson = apiAction.getAllPlaces();
            checkPlaces(Session.destinationListJson != null && Session.destinationListJson.isSuccess());
        } catch (Exception e) {
            L.e(e.getMessage(),e);
            checkPlaces(false);
        }
    }

    /**
     * Выполняем отправку на сервер действие на изменение пароля пользователя
     * @param email email
     */
    @Background
    void doForgotPasswordAction(String email) {
        // Copied to a final local for the anonymous map initializer below.
        final String userEmail = email;
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        // Refreshed before the request, so the reset uses any prefix a previous login retry saved.
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
        try {
            showProgressDialog();
            // Double-brace initialisation builds a form map with a single email entry.
            DefaultJsonResponse rs = apiAction.doForgotPassword(new LinkedMultiValueMap<String, String>() {
                {
                    add("email", userEmail);
                }
            });
            hideProgressDialog();

            // A non-success reply is reported as an invalid email, while an exception shows a
            // separate error text.
            if (rs.isSuccess()){
                showErrorDialog(getString(R.string.forgot_password_check_email));
            } else {
                showErrorDialog(getString(R.string.error_invalid_email));
            }
        } catch (Exception e) {
            L.e(e.getMessage(),e);
            hideProgressDialog();
            showErrorDialog(getString(R.string.forgot_password_error_during_perform));

        }
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    @UiThread
    void showUnableToLoginDialog() {

        hideProgressDialog();
        showErrorDialog(getString(R.string.login_information_is_incorrect));
    }

    /**
     * Проверяем корректность логина и пароля в случае если все корректно вызываем метод с целью получить все места, если текул метод не смог получить настройки
     * @param loginResponse loginResponse
     * @param settingsResponse settingsResponse
     */
    @Background
    void checkLogin(final LoginResponse loginResponse, SettingsResponse settingsResponse) {

        // Null means no settings could be fetched; the progress dialog is hidden because this
        // login flow ends here.
        if (settingsResponse == null ){
            hideProgressDialog();
            showErrorDialog("Failed to get settings");
            return;
        }

        if (!settingsResponse.isSuccess()){

            hideProgressDialog();
            // Only the first server error is shown, which requires error to hold at least one
            // entry when isSuccess is false.
            showErrorDialog(settingsResponse.error[0]);
            return;
        }
        // Settings are preprocessed and stored in Session even if the login response then reports
        // failure.
        settingsResponse.getData().preprocessSettings();
        Session.getInstance().setSettingsResponse(settingsResponse);
        Session.SHOULD_SHOW_SIMSERIAL_WARNING = false;

        try {
            // A response carrying a token can still report failure; then no places are fetched and
            // the user stays on this screen.
            if (!loginResponse.isSuccess()) {
                showErrorDialog(loginResponse.flatError());
            } else {
                Session.getInstance().setLoginResponse(loginResponse);
                Session.TRACKING_UPDATE_TIME_LOW = settingsResponse.getData().tracking_level_low;
                Session.TRACKING_UPDATE_TIME_MEDIUM = settingsResponse.getData().tracking_level_medium;
                Session.TRACKING_UPDATE_TIME_HIGH = settingsResponse.getData().tracking_level_high;

                mRemoteConfig.setup();
                // alert_trial_hours is saved in seconds, for example 24 hours becomes 86400.
                TestAlertCommence.getInstance().saveCommenceValue(this, java.util.concurrent.TimeUnit.HOURS.toSeconds(settingsResponse.getData().alert_trial_hours));
                updateLocationService();

                // Starts another background task; navigation to ActionActivity_ happens from its
                // result in checkPlaces, not here.
                getPlacesFromPg();


                // Enabled right after starting the places fetch, before its outcome is known.
                setAutologin(true);
            }
            // InReach and Flic are started from the session flags, outside the success branch, so
            // this runs whether or not the login succeeded.
            if (Session.getInstance().getInReachEnabled()){
                ((Application)getApplicationContext()).startInReachService();
            }

            if(Session.getInstance().getFlicEnabled()){
                FlicManager.init(getApplicationContext(), Session.getInstance().getSettingsData().flicAppId, Session.getInstance().getSettingsData().flicAppSecret);
            }

        } catch (Exception e) {
            L.e(e.getMessage());
            showErrorDialog(getString(R.string.unable_to_login));
        }

        // Hidden here while getPlacesFromPg may still be running; checkPlaces hides it again when
        // that finishes.
        hideProgressDialog();

    }

    /**
     * Проверяем корректность получения всех мест, и в случае успеха переводим на главную страницу в противном случае выбрасываем сообщение об ошибке
     * @param success - is success
     */

    @UiThread
    void checkPlaces(boolean success) {

        if (success) {

            // Journey and meeting state are cleared and the PIN is rebuilt from the date of birth
            // before the app switches to tracking.
            Session.clearJourneyStatus();
            Session.clearMeetingStatus();
            setNewDob();

            Session.updateEventID();
            Session.appState = Storage.AppState.TRACK;
            Intent intent = new Intent();
            intent.setClass(this, ActionActivity_.class);
            // NEW_TASK with CLEAR_TASK removes this activity from the back stack, so Back from
            // ActionActivity_ does not return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            hideProgressDialog();
        } else {
            // The server's own message is preferred when a list came back unsuccessful; a null
            // list gets the generic server error text.
            if (Session.destinationListJson != null && !Session.destinationListJson.isSuccess()) {
                hideProgressDialog();
                showErrorDialog(Session.destinationListJson.message);
            } else {
                hideProgressDialog();
                showErrorDialog(getString(R.string.setrver_error));
            }
        }

    }

    @UiThread
    void processSettingsResponse(RegistrationSettingsResponse result) {
        // Failure is only logged; the register button and registration settings stay as they were.
        if (!result.isSuccess()) {
            Log.d("processSettingsResponse", "sendUserData: !response.isSuccess() " + Arrays.toString(result.error));
        } else {
            setRegisterButton(result);

            setSettings(result);
        }

    }

    /**
     * Copies the registration fields into a RegistrationSettings held by Session; a null data or
     * profileList would throw here on the UI thread.
     */
    private void setSettings(RegistrationSettingsResponse result) {
        RegistrationSettingsResponse.SettingsData resultData = result.getData();
        RegistrationSettings registrationSettings = new
                RegistrationSettings(resultData.termsUrl, resultData.privacyUrl,
                resultData.topCountries, resultData.topCountriesCodes,
                resultData.profileList.hairColor,
                resultData.profileList.eyeColor,
                resultData.profileList.build,
                resultData.profileList.height,
                resultData.registrationRestrictedDomains);
        Session.getInstance().setRegistrationSettings(registrationSettings);
    }

    private void setRegisterButton(RegistrationSettingsResponse result) {
        final Button notRegistered = (Button) findViewById(R.id.not_registered_button);
        if (notRegistered != null) {
            notRegistered.post(() -> {
                // hideRegistrationPage equal to 0 shows the button; any other value, such as 1,
                // hides it with GONE so it takes no layout space.
                int visibility = result.getData().hideRegistrationPage == 0 ? View.VISIBLE : View.GONE;
                notRegistered.setVisibility(visibility);
            });
        }
    }


    @Override
    public void resetPassword(String email) {
        // Called by PasswordResetDialog with the email the user entered.
        doForgotPasswordAction(email);
    }

    /**
     * Each helper builds a new RootUrlUtils and relies on the prefix index that
     * increaseAndSaveCurrentPrefixIndex saves, not on an instance field.
     */
    private boolean isLastIndex(){
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        return rootUrlUtils.isLastIndex();
    }

    /**
     * Both clients are repointed so apiAction and mLoginApi keep the same root after the reset.
     */
    private void resetRootUrlPrefixIndex(){
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        rootUrlUtils.resetPrefixIndex();
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
        mLoginApi.setRootUrl(rootUrlUtils.getRootUrl());
    }

    /**
     * doActionLogin calls this only after a 401 when isLastIndex is false; both clients are
     * repointed to the new prefix.
     */
    private void updateRootUrl(){
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        rootUrlUtils.increaseAndSaveCurrentPrefixIndex();
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
        mLoginApi.setRootUrl(rootUrlUtils.getRootUrl());
    }



    private void updateLocationService(){
        Intent intent = new Intent(this, LocationService_.class);
    }

    /**
     * Turns the login date of birth into a four-digit day-month PIN, for example 1990-07-05
     * becomes 0507; an unparsable date leaves the stored PIN as it was.
     */
    private void setNewDob(){
        try {
            DateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date=fromDateFormat.parse(Session.getInstance().getLoginResponse().getLoginData().getDOB());


            DateFormat toDateFormat = new SimpleDateFormat("ddMM");
            Storage.getInstance(getApplicationContext()).setPin(toDateFormat.format(date)).save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration with both extras present triggers a login, and it skips
        // the network, location and storage checks that login() performs.
        if (requestCode == REGISTRATION && resultCode == Activity.RESULT_OK) {
            if (data != null){
                String email = data.getStringExtra("email");
                String password = data.getStringExtra("password");
                Log.d("onActivityResult", "onActivityResult: " + email);
                if (email != null && password != null){
                    // Credentials are saved and shown in the fields first, so a 401 retry in
                    // doActionLogin, which rereads the fields, uses the same values.
                    showProgressDialog();
                    Storage storage = Storage.getInstance(getApplicationContext());

                    storage.setLogin(email);
                    storage.setPass(password);
                    storage.save();

                    mUsernameEditText.setText(email);
                    mPasswordEditText.setText(password);
                    doActionLogin(email, password, UUIDUtils.id(getApplicationContext()));
                }
            }
        }
    }

    @Override
    public void recordingFinished() {

    }


}
