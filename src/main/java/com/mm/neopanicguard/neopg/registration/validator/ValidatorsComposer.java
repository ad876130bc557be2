package com.mm.neopanicguard.neopg.registration.validator;

import java.util.Arrays;
import java.util.List;

/**
 * Composes a set of {@link Validator}s into one composed {@link Validator}.
 * @param <T> the type of validator values
 */
public class ValidatorsComposer<T> implements Validator<T> {

    /**
     * Returned as the message until some validator fails.
     */
    private static final String SUCCESS = "confirm";

    private final List<Validator<T>> validators;
    private String description;

    @SafeVarargs
    public ValidatorsComposer(Validator<T>... validators) {
        this.validators = Arrays.asList(validators);
        this.description = SUCCESS;
    }

    @Override
    public boolean isValid(T value) {
        // Stops at the first failing validator and keeps its message; a later success does not
        // reset it to SUCCESS.
        for (Validator<T> validator : validators) {
            if (!validator.isValid(value)) {
                description = validator.getErrorMessage();
                return false;
            }
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return description;
    }
}
