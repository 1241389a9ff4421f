package com.mirevo.dataservice.expression.executor.conditiontools;

/**
 * Stops a long operation on a relation once it has been canceled. It is unchecked, so it can
 * leave a comparator in the middle of a sort.
 */
public class CancelActionException extends RuntimeException {

    /**
     * Holds only a message; no cause is kept.
     */
    public CancelActionException(String message) {
        super(message);
    }
}
