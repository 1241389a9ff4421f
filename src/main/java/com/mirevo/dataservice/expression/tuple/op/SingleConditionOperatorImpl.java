package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;

/**
 * A test of one value: is null, is not null.
 */
public class SingleConditionOperatorImpl extends AOperator implements ISingleConditionOperator {

    /**
     * Type and string come from the caller, as with the other condition operators.
     */
    public SingleConditionOperatorImpl(int type, String operationString) {
        super(type, operationString);
    }
}
