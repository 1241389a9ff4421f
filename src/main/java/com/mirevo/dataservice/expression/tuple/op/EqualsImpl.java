/*
 * Fixes the equals type code and the text "==" for a comparison of two values.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.OperatorTypes;

/**
 * The equality of two values.
 */
public class EqualsImpl extends BinaryConditionOperatorImpl {

    public EqualsImpl() {
        super(OperatorTypes.EQUALS, "==");
    }
}
