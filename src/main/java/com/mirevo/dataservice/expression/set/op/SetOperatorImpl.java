package com.mirevo.dataservice.expression.set.op;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;

/**
 * Sort or top N on a set of rows, with the information that says how. The type tells the kind:
 * SORT or TOPN.
 */
public class SetOperatorImpl implements ISortOperator, ITopNOperator {

    /** A single (0x10000000) set operator: sort. */
    public static final int SORT = 0x12000001;

    /** A single (0x10000000) set operator: top N. */
    public static final int TOPN = 0x12000002;

    private int type;

    private IOperatorInformation information;

    /**
     * The type should be SORT or TOPN; it is not checked here.
     */
    public SetOperatorImpl(int type, IOperatorInformation information) {
        this.type = type;
        this.information = information;
    }

    public int operatorType() {
        return type;
    }

    public String getOperationString() {
        // Any type other than SORT is written as TOPN.
        return type == SORT ? "SORT" : "TOPN";
    }

    public IOperatorInformation getOperatorInformation() {
        return information;
    }

    public String toString() {
        return getOperationString();
    }
}
