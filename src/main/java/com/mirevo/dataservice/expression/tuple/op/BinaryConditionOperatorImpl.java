package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;

/**
 * A comparison of two values: ==, !=, >, >=, <, <=, like, not like.
 */
public class BinaryConditionOperatorImpl extends AOperator implements IBinaryConditionOperator {

    /**
     * The type code and string are taken as given, and nothing checks that they match.
     */
    public BinaryConditionOperatorImpl(int type, String operationString) {
        super(type, operationString);
    }
}
