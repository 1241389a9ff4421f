package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;

/**
 * Between, not between: a value against a lower and an upper bound, both included.
 */
public class TripleConditionOperatorImpl extends AOperator implements ITripleConditionOperator {

    /**
     * The same class serves between and not between, and only the type code tells them apart.
     */
    public TripleConditionOperatorImpl(int type, String operationString) {
        super(type, operationString);
    }
}
