/*
 * isValid tests a value; getErrorMessage explains the latest failure.
 */
package com.mm.neopanicguard.neopg.registration.validator;

public interface Validator <T> {

    boolean isValid(T value);

    String getErrorMessage();

}
