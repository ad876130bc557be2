/*
 * Runs a multi-step sign-up wizard. Each step calls back through OnFragmentToggle, and the
 * activity swaps the next fragment into fContainer while keeping what the previous step returned.
 * Fields from the user data and email steps are merged into one UserData. The account is
 * registered just before the completing page opens, and the id and hash from that reply gate every
 * later profile update from the about-you, vehicle and medical steps. Finishing hands the email
 * and password back to the caller as the activity result. Country codes are read from a raw XML
 * resource at creation and handed to steps through getCountryCodes.
 */
package com.mm.neopanicguard.neopg.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserData;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserResponse;
import com.mm.neopanicguard.neopg.registration.fragment.CompletingFragment;
import com.mm.neopanicguard.neopg.registration.fragment.MedicalInfoFragment;
import com.mm.neopanicguard.neopg.registration.fragment.WelcomeFragment;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutYouFragment;
import com.mm.neopanicguard.neopg.registration.fragment.emailconfirm.EmailConfirmFragment;
import com.mm.neopanicguard.neopg.registration.fragment.userdata.UserDataFragment;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleDetailsFragment;
import com.mm.neopanicguard.neopg.registration.interfaces.OnFragmentToggle;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * class describe registration logic, basic method to set user data when passed through fragments
 * and send it to the server
 */
public class RegistryActivity extends AppCompatActivity implements OnFragmentToggle {

    private static final String TAG = "RegistryActivity";

    /**
     * Extra keys under which onRegistrationFinish puts the collected email and password in the
     * result intent.
     */
    public static final String EMAIL_TAG = "email";
    public static final String PASSWORD_TAG = "password";

    /**
     * Accumulates account fields across steps; the UserData objects that fragments pass in are
     * only copied from.
     */
    private UserData userData = new UserData();
    /**
     * Latest about-you answers, created in onCreate with the select placeholder string. They are
     * replaced when that step returns non-null data and are handed to each new AboutYouFragment,
     * so earlier input reappears.
     */
    private AboutUser aboutYou;
    /**
     * Latest vehicle answers, given to each new VehicleDetailsFragment as its prefill.
     */
    private VehicleData vehicleData;
    /**
     * Medical text stored by MedicalInfoFragment.onPause through setMedicalInfo; empty means there
     * is nothing to restore.
     */
    private String medicalInfo = "";

    /**
     * Set only by sendUserRegistrationData. The update methods send nothing while it is null or
     * its id is 0.
     */
    private RegistrationUserData registrationUserData;
    /**
     * Top countries from the session come first, then the rest from the XML resource; filled by
     * getCountryCodeList during onCreate.
     */
    private List<String> countryCodes = new ArrayList<String>();


    /**
     * Performs the register and update requests; its root URL is set in onCreate before any
     * request is made.
     */
    ServerApiAction apiAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_welcome);

        // Runs before any step can trigger a request, so register and update calls go to the root
        // URL from RootUrlUtils.
        setRootUrl();

        aboutYou = new AboutUser(getString(R.string.spinner_select));
        vehicleData = new VehicleData();
        // Filled before the first fragment is shown, so countryCodes is ready when a step asks for
        // it.
        getCountryCodeList();

        // Welcome is added rather than replaced and is not put on the back stack, so it is the
        // base page of the wizard.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fContainer, new WelcomeFragment());
        ft.commit();
    }

    @Override
    public void onUserDataFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fContainer, new UserDataFragment());
        // Back-stack entries for the user data, email and completing steps let Back return to the
        // previous page.
        ft.addToBackStack("UserDataFragment");
        ft.commit();
    }

    @Override
    public void onEmailConfirmFragment(UserData userData) {

        setUserDataFromUserDataFragment(userData);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fContainer, new EmailConfirmFragment());
        ft.addToBackStack("EmailConfirmFragment");
        ft.commit();
    }


    @Override
    public void onCompletingFragment(UserData userData) {
        setUserDataFromEmailConfirmFragment(userData);
        // Both merges have run by now, so the request carries fields from both steps. The
        // completing page is shown whether or not registration succeeded.
        sendUserRegistrationData(this.userData);   //send first
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CompletingFragment completingFragment = new CompletingFragment();

        Bundle bundle = new Bundle();
        // Delivered under BUNDLE_TAG for the completing page's greeting.
        bundle.putString(CompletingFragment.BUNDLE_TAG, userData.getFirstName());
        completingFragment.setArguments(bundle);

        ft.replace(R.id.fContainer, completingFragment);
        ft.addToBackStack("CompletingFragment");
        ft.commit();
    }

    @Override
    public void onAboutYouFragment(boolean isAboutYou) {
        // True opens the about-you step with the answers saved so far. False finishes at once, and
        // the empty string means no medical update is sent.
        if (isAboutYou) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AboutYouFragment aboutYouFragment = new AboutYouFragment();
            aboutYouFragment.setData(aboutYou);
            ft.replace(R.id.fContainer, aboutYouFragment);
            // The optional-step transactions are not added to the back stack, unlike the earlier
            // steps.
            ft.commit();
        } else {
            onRegistrationFinish("");
        }
    }

    @Override
    public void onVehicleDetailsFragment(AboutUser aboutUser) {

        // Null, which MedicalInfoFragment passes when linking back, keeps the stored answers and
        // sends nothing.
        if (aboutUser != null) {
            aboutYou = aboutUser;
            // Sent only when the answers flag it, and only once registration has stored a nonzero
            // id.
            if (aboutUser.sendData) {
                sendUserProfileUpdate(aboutUser);
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        VehicleDetailsFragment vehicleFragment = new VehicleDetailsFragment();
        vehicleFragment.setData(vehicleData);
        ft.replace(R.id.fContainer, vehicleFragment);
        ft.commit();
    }


    @Override
    public void onMedicalInfoFragment(VehicleData vehicleData) {

        if (vehicleData != null) {
            this.vehicleData = vehicleData;
            // Sent only if the vehicle data reports changes, and only after registration stored an
            // id.
            if (vehicleData.needSendData()) {
                sendUserProfileUpdate(vehicleData);
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MedicalInfoFragment medicalInfoFragment = new MedicalInfoFragment();
        // Only non-empty saved text is passed, so a fresh field otherwise keeps its default
        // content.
        if (!medicalInfo.isEmpty()) {
            medicalInfoFragment.setData(medicalInfo);
        }
        ft.replace(R.id.fContainer, medicalInfoFragment);
        ft.commit();
    }

    @Override
    public void onRegistrationFinish(String info) {
        // Empty or null info skips the update; the result is set either way.
        if (!TextUtils.isEmpty(info)) {
            sendUserProfileUpdate(info);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EMAIL_TAG, userData.getEmail());
        resultIntent.putExtra(PASSWORD_TAG, userData.getPassword());
        // RESULT_OK is returned with the email and password from the email step, whether or not
        // the server calls succeeded.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Called from MedicalInfoFragment.onPause so typed text survives leaving the step and coming
     * back.
     */
    public void setMedicalInfo(String medicalInfo) {
        this.medicalInfo = medicalInfo;
    }

    public void setVehicleData(VehicleData vehicleData) {
        this.vehicleData = vehicleData;
    }

    private void setRootUrl() {
        String url = new RootUrlUtils(this).getRootUrl();
        apiAction.setRootUrl(url);
    }

    /**
     * Overwrites only the personal fields. Email, password and consent flags keep the values from
     * the other merge, so neither step clears what the other set.
     */
    private void setUserDataFromUserDataFragment(UserData userData) {
        this.userData.setFirstName(userData.getFirstName());
        this.userData.setLastName(userData.getLastName());
        this.userData.setCountryName(userData.getCountryName());
        this.userData.setCountryNameCode(userData.getCountryNameCode());
        this.userData.setCode(userData.getCode());
        this.userData.setPhone(userData.getPhone());
        this.userData.setDateOfBirth(userData.getDateOfBirth());
    }

    /**
     * Overwrites only the credentials and consent flags, leaving the personal fields as they are.
     */
    private void setUserDataFromEmailConfirmFragment(UserData userData) {
        this.userData.setEmail(userData.getEmail());
        this.userData.setPassword(userData.getPassword());
        this.userData.setTermsAccepted(userData.isTermsAccepted());
        this.userData.setContentReceiveAccepted(userData.isContentReceiveAccepted());
    }

    /**
     * Returns the field itself, so changes a caller makes are seen by every later caller.
     */
    public List<String> getCountryCodes() {
        return countryCodes;
    }

    /**
     * On success, stores the server's id and profile hash, which every update request needs. On
     * failure it only logs, and the stored id keeps its earlier value.
     */
    void processRegistrationResponse(RegistrationUserResponse response) {

        Log.d(TAG, "sendUserRegistrationData: response != null");

        if (!response.isSuccess()) {
            Log.d(TAG, "sendUserRegistrationData: !response.isSuccess() " + response);
        } else {
            Log.d(TAG, "sendUserRegistrationData: response.isSuccess() id = " + response.id + ", hash = " + response.updateUserProfileHash);
            if (registrationUserData != null) {
                registrationUserData.setId(response.id);
                registrationUserData.setUpdateUserProfileHash(response.updateUserProfileHash);
            }
        }
    }

    /**
     * Puts the session's top countries first and removes them from the main list so they are not
     * listed twice. Top codes are uppercased, as the XML list is.
     */
    void processCountryCodes(List<String> countryCodes) {
        RegistrationSettings registrationSettings = Session.getInstance().getRegistrationSettings();
        List<String> topCodes = new ArrayList<>();

        // Without session settings there are no top codes, and the XML order is kept unchanged.
        if (registrationSettings != null) {
            for (String code : registrationSettings.topCountriesCodes) {
                topCodes.add(code.toUpperCase(Locale.getDefault()));
            }
            countryCodes.removeAll(topCodes);
        }

        // Example: with session top codes [gb] and an XML list [DE, GB, US], topCodes is [GB], the
        // XML list shrinks to [DE, US], and the field ends as [GB, DE, US].
        this.countryCodes.addAll(topCodes);
        this.countryCodes.addAll(countryCodes);
    }

    /**
     * Collects the name_code attribute of each opening country tag, in uppercase. On a parse error
     * it keeps whatever was read so far.
     */
    void getCountryCodeList() {
        // Local list, separate from the field, handed to processCountryCodes once parsing stops.
        List<String> countryCodes = new ArrayList<>();

            try {
                InputStream is = getResources().openRawResource(R.raw.english);
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(is, "UTF-8");
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    // Read for every event but used only for START_TAG, where it is never null.
                    String tagName = xpp.getName();
                    switch (eventType) {
                        case XmlPullParser.END_TAG:
                        case XmlPullParser.TEXT:
                            break;

                        case XmlPullParser.START_TAG:
                            if(tagName.equals("country")){
                                // A country tag without name_code makes toUpperCase throw on null;
                                // the generic catch then stops parsing and keeps the codes read so
                                // far.
                                countryCodes.add(xpp.getAttributeValue(null, "name_code").toUpperCase());
                            }
                            break;
                    }
                    eventType = xpp.next();

                }

            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        // Runs after a failure too, so the list passed on may be partial or empty.
        processCountryCodes(countryCodes);
    }

    void sendUserRegistrationData(UserData userData) {
        // Built before the request, so the update methods have an object to check even if the call
        // throws.
        this.registrationUserData =  new RegistrationUserData(userData);

        Log.d(TAG, "sendUserRegistrationData");
        RegistrationUserResponse response = null;
        try {
            // Any exception is printed and then handled as a null response, which only logs.
            response = apiAction.registerUser(registrationUserData.multiValueMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null) {
            processRegistrationResponse(response);
        } else {
            Log.d(TAG, "sendUserRegistrationData: response is null!");
        }
    }

    /**
     * Sends the medical text with the current hash, addressed by the stored id. A successful reply
     * replaces the id and hash, so the next update uses the fresh hash.
     */
    void sendUserProfileUpdate(String info) {
        if (registrationUserData != null && registrationUserData.getId() != 0) {
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            map.add("medicalInfo", info);
            map.add("data[hash]", registrationUserData.getUpdateUserProfileHash());
            RegistrationUserResponse response = apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), map);
            processUpdateResponse(response);
        }
    }

    void sendUserProfileUpdate(AboutUser userData) {
        if (registrationUserData != null && registrationUserData.getId() != 0) {
            // AboutUser.multiValueMap builds the form fields and includes the stored hash.
            RegistrationUserResponse response = apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), userData.multiValueMap(registrationUserData.getUpdateUserProfileHash()));
            Log.d(TAG, "processUpdateResponse: response != null" + userData.multiValueMap(registrationUserData.getUpdateUserProfileHash()));
            processUpdateResponse(response);
        }
    }

    void sendUserProfileUpdate(VehicleData data) {
        if (registrationUserData != null && registrationUserData.getId() != 0) {
            // VehicleData.multiValueMap builds the form fields with the stored hash, in the same
            // way as the about-you update.
            RegistrationUserResponse response = apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), data.multiValueMap(registrationUserData.getUpdateUserProfileHash()));
            Log.d(TAG, "processUpdateResponse: response != null" + data.multiValueMap(registrationUserData.getUpdateUserProfileHash()));
            processUpdateResponse(response);
        }
    }

    /**
     * A success overwrites the id and hash, so each update request carries the hash from the
     * latest successful reply.
     */
    void processUpdateResponse(RegistrationUserResponse response) {
        if (!response.isSuccess()) {
            Log.d(TAG, "processUpdateResponse: !response.isSuccess() " + Arrays.toString(response.error));
        } else {
            Log.d(TAG, "processUpdateResponse: response.isSuccess() id = " + response.id);
            Log.d(TAG, "processUpdateResponse: response.isSuccess() id = " + response.updateUserProfileHash);
            if (registrationUserData != null) {
                registrationUserData.setId(response.id);
                registrationUserData.setUpdateUserProfileHash(response.updateUserProfileHash);
                Log.d(TAG, "processUpdateResponse: updated");
            }
        }
    }
}
