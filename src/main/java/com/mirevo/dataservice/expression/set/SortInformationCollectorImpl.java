package com.mirevo.dataservice.expression.set;

import java.util.Vector;

import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;

/**
 * Sorts by several columns: by the first, then by the next for equal values, and so on.
 */
public class SortInformationCollectorImpl implements ISortInformationCollector {

    /**
     * The order here is the sort priority: index 0 is the first sort column.
     */
    private Vector infos = new Vector();

    public int informationType() {
        return OperatorInfoToolkit.SORT_INFORMATION_COLLECTOR;
    }

    public int size() {
        return infos.size();
    }

    /**
     * Valid indexes run from 0 to size() - 1; Vector throws on any other.
     */
    public ISortInformation getSortInformation(int index) {
        return (ISortInformation) infos.get(index);
    }

    /**
     * The column is added after all earlier ones, so it only orders rows that are equal on those.
     * Duplicates are not rejected.
     */
    public void addSortInformation(ISortInformation info) {
        infos.add(info);
    }
}
