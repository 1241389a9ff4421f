package com.mirevo.validation;

/**
 * The result of a check that found nothing wrong; there is one shared instance.
 */
public final class NoError extends ValidationError {
    private static final NoError instance = new NoError();

    /**
     * Private so that getInstance hands out the only NoError there is.
     */
    private NoError() {
    }

    public static NoError getInstance() {
        return instance;
    }
}
