package com.mirevo.dataservice.expression.set;

import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ITopNInformation;

/**
 * Keeps the first or last rows: N of them for the top N (0) and bottom N (1) kinds, N percent of
 * them for the top percent (2) and bottom percent (3) kinds.
 */
public class TopNInformationImpl implements ITopNInformation {

    private int topNType;

    private int n;

    /**
     * For the percent kinds, n is a percentage: n = 10 keeps a tenth of the rows.
     */
    public TopNInformationImpl(int topNType, int n) {
        this.topNType = topNType;
        this.n = n;
    }

    public int informationType() {
        return OperatorInfoToolkit.TOPN_INFORMATION;
    }

    public int getTopNType() {
        return topNType;
    }

    public int getN() {
        return n;
    }

    /** N percent as a share of the rows for the percent kinds, 1.0 for the others. */
    public double getPercent() {
        // Dividing by 100.0D keeps the fraction: n = 25 gives 0.25. n is not range-checked, so n =
        // 150 gives 1.5.
        if (topNType == 2 || topNType == 3)
            return n / 100.0D;
        // For the N kinds, n counts rows and the share is the whole.
        return 1.0D;
    }
}
