package com.mirevo.webservice.policy;

import java.util.List;

/**
 * A part of a WS-Policy expression. The type tells which part it is.
 */
public interface PolicyComponent {
    public static final int POLICY = 1;
    public static final int EXACTLYONE = 2;
    public static final int ALL = 3;
    public static final int ASSERTION = 4;
    /**
     * Codes skip 5, and each component class returns one fixed code from this list.
     */
    public static final int EXTENSION = 6;
    public static final int POLICY_REFERENCE = 7;

    public int getComponentType();

    /**
     * The children of this component, in document order; never null.
     */
    public List getSubComponents();
}
