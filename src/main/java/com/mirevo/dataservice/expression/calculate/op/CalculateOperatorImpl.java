/*
 * Holds an operator type code and names it through OperatorTypes.
 */
package com.mirevo.dataservice.expression.calculate.op;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * An arithmetic operator: + - * / on two values, or an operator on one value.
 */
public class CalculateOperatorImpl implements IOperator {

    private int type;

    public CalculateOperatorImpl(int type) {
        this.type = type;
    }

    public int operatorType() {
        return type;
    }

    public String getOperationString() {
        String name = OperatorTypes.getOpTypeName(type);
        // A code with no name in OperatorTypes is shown as its number, so an unnamed code 999
        // renders as "999".
        return name == null ? String.valueOf(type) : name;
    }

    public String toString() {
        return getOperationString();
    }
}
