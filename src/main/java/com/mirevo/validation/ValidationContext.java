package com.mirevo.validation;

/**
 * What a Validator checks. Each validator defines its own context holding the object to check
 * and, where it has one, the result.
 */
public interface ValidationContext {
}
