package com.mirevo.css.regularlib;

import java.util.BitSet;

/**
 * The properties a style sheet may set for one selector.
 */
public class CSSRegulationV8 {
    private int selectorIndex;
    private BitSet allowed = new BitSet();

    public CSSRegulationV8(int selectorIndex) {
        this.selectorIndex = selectorIndex;
    }

    public int getSelectorIndex() {
        return selectorIndex;
    }

    public void allow(int propertyIndex) {
        // Negative indexes are ignored, because BitSet.set throws on them.
        if (propertyIndex >= 0) {
            allowed.set(propertyIndex);
        }
    }

    /** Whether the property of the index may be declared for the selector. */
    public boolean checkDeclaration(int propertyIndex) {
        // The Integer.MIN_VALUE that PropertyKeyWord gives for an unknown name is simply not
        // allowed; it throws no exception.
        return propertyIndex >= 0 && allowed.get(propertyIndex);
    }
}
