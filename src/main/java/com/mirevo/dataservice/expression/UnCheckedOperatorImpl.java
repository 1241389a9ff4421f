package com.mirevo.dataservice.expression;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * An operator kept as it was written, until the expression is checked; its type is the one the
 * text names, -1 when it names none.
 */
public class UnCheckedOperatorImpl implements IOperator {

    private String operationString;

    public UnCheckedOperatorImpl(String operationString) {
        this.operationString = operationString;
    }

    /**
     * This is looked up from the text on each call, not stored, so it always follows the text as
     * written.
     */
    public int operatorType() {
        return OperatorTypes.getOpType(operationString);
    }

    public String getOperationString() {
        return operationString;
    }

    public String toString() {
        return operationString;
    }
}
