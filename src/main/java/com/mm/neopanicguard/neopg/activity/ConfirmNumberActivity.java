/*
 * Lets the user change their mobile number. The screen shows the number stored in the session, a
 * country-code field filled with a default or chosen through CountryCodesListFragment (returned
 * via phoneCodePickedUp), and a digit-only phone field capped at 10 characters. On submit, done
 * validates the input, drops one leading zero and joins code and number. doUpdate then sends them
 * to the server on a background thread. doFinish runs on the main thread: it hides the progress
 * dialog and, on success, stores a "+"-prefixed number in the session and closes the screen, or
 * otherwise shows the server's message.
 */
package com.mm.neopanicguard.neopg.activity;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.CountryCacheManager;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.CountryCodesListFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ConfirmNumberActivity extends BaseActivity implements CountryCodesListFragment.OnCodeChecked {

    /**
     * Holds the country prefix. setDefaultCountryCode and phoneCodePickedUp write it, and done and
     * doFinish read it to build the full number.
     */
    TextView countryCodes;

    EditText editText;

    TextView oldPhone;

    TextView currentPhone;

    TextView header;

    @Bean
    ServerApiErrorHandler myErrorHandler;

    /**
     * Sends REST errors from apiAction to myErrorHandler.
     */
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the country-code field whenever the screen is paused; onResume shows it again.
        countryCodes.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Country data is reloaded on every resume, before the code field is shown again.
        CountryCacheManager.INSTANCE.reloadCountryInformation(this);
        countryCodes.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the code picker. The chosen code comes back through phoneCodePickedUp.
     */
    void setUpCountryCodes() {
        CountryCodesListFragment.newInstance().show(getSupportFragmentManager(), "");
    }

    @AfterViews
    void addFilterToEditText() {
        PhoneNumberInputFilter inputFilter = new PhoneNumberInputFilter();
        // setFilters replaces any filters the field already had. The 10-character cap is therefore
        // enforced by textChange, not by an InputFilter.
        editText.setFilters(new InputFilter[]{inputFilter});
    }

    @AfterViews
    void hideActionBar() {
        getSupportActionBar().hide();
    }

    @AfterViews
    void setOldPhone() {
        // A missing stored number shows a prompt string in place of the number.
        if (Session.getInstance().getLoginResponse().getLoginData().getMobileNumber() == null) {
            oldPhone.setText(getString(R.string.type_current_number));
        } else {
            oldPhone.setText(Session.getInstance().getLoginResponse().getLoginData().getMobileNumber());
        }
    }

    @AfterViews
    void updateBrandName() {
        String brandName = getString(R.string.app_name);
        // Replaces the {brandname} placeholder in the header text with the app name.
        String fillStr = getString(R.string.phone_screen_1).replace("{brandname}", brandName);
        header.setText(fillStr);
    }

    @Click
    void done() {
        // With no network the tap does nothing further.
        if (!isNetworkAvailable()) {
            return;
        }

        // With both fields empty there is nothing to update, so the screen closes without a
        // request.
        if (editText.getText().toString().equals("") && countryCodes.getText().toString().equals("")) {
            finish();
            return;
        }

        if (editText.getText().toString().equals("")) {
            showErrorDialog(getString(R.string.enter_your_phone));
            return;
        }

        if (countryCodes.getText().toString().equals("")) {
            showErrorDialog(getString(R.string.choose_county_code));
            return;
        }

        // The progress dialog stays up until doFinish hides it.
        showProgressDialog();
        String number = editText.getText().toString();

        // Drops one leading zero. For example, "0791" becomes "791", while a lone "0" is kept
        // because its length is 1.
        if (number.startsWith("0") && number.length() > 1) {
            number = number.substring(1);
        }

        String code = countryCodes.getText().toString();
        // The country code and number are joined with no separator. For example, "44" and "791"
        // give "44791".
        String phone = code + number;
        doUpdate(phone, code);
    }

    @AfterTextChange
    void textChange(TextView phone) {
        String text = phone.getText().toString();

        // Longer text is cut to 10 characters. The setText call fires this method again, but the
        // text is then 10 long, so nothing more happens.
        if (text.length() > 10) {
            String text1 = text.substring(0, 10);
            phone.setText(text1);
            EditText editText = (EditText) findViewById(R.id.phone_2_edittext);
            // setText moves the cursor, so it is put back at the end of the phone_2_edittext
            // field.
            editText.setSelection(editText.getText().length());
        }
    }

    @Background
    void doUpdate(String phoneNumber, String prefix) {
        // Only the joined number is passed through Utils.clearPhoneClearPlus. The prefix is sent
        // unchanged as its own parameter.
        String phone = Utils.clearPhoneClearPlus(phoneNumber);

        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("mobile_number", phone);
        params.add("mobile_country_code", prefix);

        // This blocking call runs on the background thread. doFinish is a @UiThread method, so the
        // response is handled on the main thread.
        DefaultJsonResponse jsonResponse = apiAction.updateMobile(params);
        doFinish(jsonResponse);
    }

    @UiThread
    void doFinish(DefaultJsonResponse response) {
        hideProgressDialog();
        if (response.isSuccess()) {
            // The stored number is rebuilt from the current field values, with the same
            // leading-zero rule, not from the string that was sent.
            String enteredNumber = editText.getText().toString();
            if (enteredNumber.startsWith("0") && enteredNumber.length() > 1) {
                enteredNumber = enteredNumber.substring(1);
            }
            String phone = countryCodes.getText().toString() + enteredNumber;
            // Adds a "+" if the number lacks one. For example, code "44" and entry "0791" become
            // "44791" and then "+44791".
            if (!phone.startsWith("+")) {
                String newNumber = "+" + phone;
                phone = newNumber;
            }

            LoginResponse loginResponse = Session.getInstance().getLoginResponse();
            loginResponse.getLoginData().setMobile(phone);
            // The modified response is written back through setLoginResponse, so the session holds
            // the new number.
            Session.getInstance().setLoginResponse(loginResponse);
            finish();
        } else {
            // On failure the screen stays open with the server's message shown.
            showErrorDialog(response.message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        onCrash();
    }

    @Override
    public void phoneCodePickedUp(String code) {
        countryCodes.setText(code);
    }

    /**
     * Character.isDigit accepts any Unicode digit, not only ASCII 0 to 9.
     */
    private boolean isCharAllowed(char chr) {
        return Character.isDigit(chr);
    }

    private class PhoneNumberInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {

            // We build the new contents of the EditText locally.
            // The new content is not the concatenation of the
            // existing content and the added content, because we are
            // filtering out those characters we don't want to allow
            // into the EditText.

            StringBuilder builder =
                    new StringBuilder(end - start);

            // Becomes true as soon as one character is rejected, which decides whether the input
            // must be replaced.
            boolean dataChanged = false;

            // Go over each character of the input substring.
            for (int i = start; i < end; ++i) {

                // Get the character we want to check.
                char chr = source.charAt(i);

                // If we allow it, append it to the builder.
                if (isCharAllowed(chr)) {
                    builder.append(chr);

                    // If we don't allow it, just skip it.
                } else {
                    dataChanged = true;
                }
            }

            // If all characters are allowed, this filter is a no-op.
            if (!dataChanged) {
                // Returning null tells the framework to insert the source text unchanged.
                return null;
            }

            // If the original was spanned, create a new
            // spanned and copy old spans into the new one.
            if (source instanceof Spanned) {
                // Spans from the original source range are copied onto the filtered text, starting
                // at offset 0 and cut to its shorter length.
                SpannableString sp =
                        new SpannableString(builder);
                TextUtils.copySpansFrom((Spanned) source,
                        start,
                        start + builder.length(),
                        null,
                        sp,
                        0);
                return sp;

                // If it wasn't spanned, return the builder as it is.
            } else {
                // For plain input, the digits alone replace the typed range. For example, pasting
                // "12-34" inserts "1234".
                return builder;
            }
        }
    }

    @AfterViews
    void setDefaultCountryCode() {
        // Repeats the {brandname} replacement on whatever the header currently shows. Once the
        // placeholder is gone, the replace changes nothing.
        header.setText(header.getText().toString().replace("{brandname}", getResources().getString(R.string.app_name)));
        // Fills the code field with the cached default prefix. phoneCodePickedUp can later
        // overwrite it.
        countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
    }
}
