package com.mirevo.webservice.policy;

/**
 * A policy expression that does not have the expected form.
 */
public class PolicyException extends Exception {
    /**
     * The message says which part of the expression had the wrong form.
     */
    public PolicyException(String message) {
        super(message);
    }
}
