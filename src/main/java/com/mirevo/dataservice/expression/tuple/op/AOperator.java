/*
 * Holds an operator's type code and its written form, and makes two operators equal when their
 * type codes match, whatever their text or class.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.OperatorTypes;

/**
 * An operator of a tuple expression: its type code (OperatorTypes) and how it is written.
 */
public abstract class AOperator implements IOperator {

    private int type;

    private String operationString;

    protected AOperator(int type, String operationString) {
        this.type = type;
        this.operationString = operationString;
    }

    public int operatorType() {
        return type;
    }

    public String getOperationString() {
        return operationString;
    }

    /**
     * Compares type codes only, against any IOperator, so hashCode returning that code keeps equal
     * operators hashing alike.
     */
    public boolean equals(Object o) {
        return o instanceof IOperator && ((IOperator) o).operatorType() == type;
    }

    public int hashCode() {
        return type;
    }

    public String toString() {
        // Falls back to the written form when OperatorTypes has no name for the code.
        String name = OperatorTypes.getOpTypeName(type);
        return name == null ? operationString : name;
    }
}
