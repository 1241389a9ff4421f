package com.mirevo.validation;

/**
 * A problem found by a Validator, with a message telling what it is.
 */
public class ValidationError {
    protected String errorMessage;

    public ValidationError() {
    }

    public ValidationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String toString() {
        // Without a message, Object's class name and hash are shown instead of "null".
        return this.errorMessage == null ? super.toString() : this.errorMessage;
    }
}
