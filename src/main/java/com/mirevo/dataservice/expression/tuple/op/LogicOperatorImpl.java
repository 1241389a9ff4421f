/*
 * Builds an operator from a type code and text given by the caller, usable both as a two-operand
 * and as a many-operand logic operator.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.IMultiLogicOperator;

/**
 * And, or: joins two or more conditions.
 */
public class LogicOperatorImpl extends AOperator implements IBinaryLogicOperator, IMultiLogicOperator {

    public LogicOperatorImpl(int type, String operationString) {
        super(type, operationString);
    }
}
