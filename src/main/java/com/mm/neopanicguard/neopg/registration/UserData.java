package com.mm.neopanicguard.neopg.registration;

/**
 * The registration form's values, filled step by step by UserDataFragment and
 * EmailConfirmFragment. The date of birth is kept as typed, dd/MM/yyyy.
 */
public class UserData {

    private String firstName;
    private String lastName;
    private String countryName;
    private String countryNameCode;
    private String code;
    private String phone;
    private String dateOfBirth;
    private String email;
    private String password;
    private boolean termsAccepted;
    private boolean contentReceiveAccepted;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameCode() {
        return countryNameCode;
    }

    public void setCountryNameCode(String countryNameCode) {
        this.countryNameCode = countryNameCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public boolean isContentReceiveAccepted() {
        return contentReceiveAccepted;
    }

    public void setContentReceiveAccepted(boolean contentReceiveAccepted) {
        this.contentReceiveAccepted = contentReceiveAccepted;
    }
}
