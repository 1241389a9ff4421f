/*
 * Describes one sort key: the column reference to sort by, a sort type code stored and returned
 * unchanged, and whether to ignore case. SortInformationCollectorImpl keeps several of these in
 * order, each later key breaking ties left by the earlier ones.
 */
package com.mirevo.dataservice.expression.set;

import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Sorts by one column, in the order the sort type gives, optionally ignoring case.
 */
public class SortInformationImpl implements ISortInformation {

    private IReference reference;

    private int sortType;

    private boolean ignoreCase;

    public SortInformationImpl(IReference reference, int sortType, boolean ignoreCase) {
        this.reference = reference;
        this.sortType = sortType;
        this.ignoreCase = ignoreCase;
    }

    public int informationType() {
        return OperatorInfoToolkit.SORT_INFORMATION;
    }

    public IReference getReference() {
        return reference;
    }

    public int getSortType() {
        return sortType;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }
}
