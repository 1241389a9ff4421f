package com.mirevo.dataservice.expression.relational.op;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

import jet.dataengine.api.expression.OperatorTypes;

/**
 * The cartesian product of two relations: every row of the first with every row of the second.
 */
public class CartesianImpl implements IBinaryRelationOperator {

    /**
     * Carries no information, so there is no condition: 3 rows by 4 rows give 12 rows.
     */
    public int operatorType() {
        return OperatorTypes.CARTESIAN;
    }

    public String getOperationString() {
        // Written between the two operands in the expression text.
        return "CARTESIAN";
    }

    public String toString() {
        return getOperationString();
    }
}
