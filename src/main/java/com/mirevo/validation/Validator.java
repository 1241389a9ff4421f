package com.mirevo.validation;

/**
 * Checks a context. check finds the error, if any; handleValidationError decides whether that
 * error stops the work by throwing.
 */
public abstract class Validator {
    protected abstract ValidationError check(ValidationContext context);

    protected abstract void handleValidationError(ValidationError error) throws ValidationException;

    /**
     * Checks the context and hands any error other than NoError to handleValidationError.
     * 
     * @return the error found, NoError when there is none
     */
    public ValidationError validate(ValidationContext context) throws ValidationException {
        ValidationError error = check(context);
        // Null and NoError both mean nothing was found, so neither reaches handleValidationError.
        if (error != null && !(error instanceof NoError)) {
            handleValidationError(error);
        }
        // Never null: a check that returns null is reported as NoError.
        return error == null ? NoError.getInstance() : error;
    }
}
