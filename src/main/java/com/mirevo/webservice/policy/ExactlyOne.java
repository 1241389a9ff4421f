package com.mirevo.webservice.policy;

/**
 * wsp:ExactlyOne: each child is one alternative.
 */
public class ExactlyOne extends PolicyOperator {
    /**
     * Type code EXACTLYONE tells this operator apart from Policy and All.
     */
    public int getComponentType() {
        return EXACTLYONE;
    }
}
