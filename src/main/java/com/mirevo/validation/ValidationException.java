package com.mirevo.validation;

/**
 * Thrown by a Validator for an error that stops the work.
 */
public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Made without a message, getMessage returns null for this exception.
     */
    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }
}
