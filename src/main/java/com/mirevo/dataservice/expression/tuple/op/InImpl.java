package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.op.IIn;

/**
 * Whether a value is (or, for not in, is not) one of a list of values.
 */
public class InImpl extends AOperator implements IIn {

    /**
     * The written form for not in is "notin": one word, with no space.
     */
    public InImpl(boolean not) {
        super(not ? OperatorTypes.NOT_IN : OperatorTypes.IN, not ? "notin" : "in");
    }
}
