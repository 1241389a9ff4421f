package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.variable.IQueryInfoFormula;
import jet.universe.tools.QueryInfo;

/**
 * A formula of the query that the query information describes.
 */
public class QueryInfoFormulaImpl extends FormulaImpl implements IQueryInfoFormula {

    private QueryInfo queryInfo;

    public QueryInfoFormulaImpl(String name, QueryInfo queryInfo) {
        super(name);
        this.queryInfo = queryInfo;
    }

    /** A formula (0x8004) of query information (0x80). */
    public int expressionType() {
        // 0x8004 plus 0x80 gives 0x8084, so the formula bits stay set.
        return 0x8084;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }
}
