/*
 * Fixes the not type code and the text "not" for a one-operand logic operator.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;

/**
 * The negation of a condition.
 */
public class NotImpl extends AOperator implements ISingleLogicOperator {

    public NotImpl() {
        super(OperatorTypes.NOT, "not");
    }
}
