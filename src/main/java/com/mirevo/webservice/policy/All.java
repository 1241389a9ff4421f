package com.mirevo.webservice.policy;

/**
 * wsp:All: every child is required together.
 */
public class All extends PolicyOperator {
    /**
     * Type code ALL tells this operator apart without instanceof checks.
     */
    public int getComponentType() {
        return ALL;
    }
}
