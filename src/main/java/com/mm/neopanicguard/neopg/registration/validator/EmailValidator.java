/*
 * Checks an email address against Android's email pattern and, when the session's registration
 * settings list domains, also requires its domain to be one of them, ignoring case. The list is
 * read once in the constructor, so an existing instance does not see later changes in the session.
 */
package com.mm.neopanicguard.neopg.registration.validator;

import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;

import java.util.List;

public class EmailValidator implements Validator<String> {

    private List<String> domainsList;
    private Resources resources;

    public EmailValidator(Context context) {
        resources = context.getResources();
        RegistrationSettings registrationSettings = Session.getInstance().getRegistrationSettings();
        if (registrationSettings != null) {
            domainsList = registrationSettings.getRestrictedDomains();
        }
    }

    @Override
    public boolean isValid(String email) {
        if (email == null) {
            return false;
        }
        // Missing settings or an empty list allow any domain, leaving only the pattern check.
        if (domainsList == null || domainsList.isEmpty()) {
            return isMatchesPattern(email);
        }
        return isMatchesPattern(email) && isEmailInDomainList(email);
    }

    private boolean isMatchesPattern(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isEmailInDomainList(String email) {
        String emailDomain = email.substring(email.indexOf("@")+1).toLowerCase();
        for (String domain : domainsList) {
            if (domain.equalsIgnoreCase(emailDomain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getErrorMessage() {
        // One message covers both a bad format and a domain outside the list.
        return resources.getString(R.string.invalid_email_format);
    }
}
