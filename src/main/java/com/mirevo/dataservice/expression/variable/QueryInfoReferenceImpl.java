package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.variable.IQueryInfoReference;
import jet.universe.tools.QueryInfo;

/**
 * A reference to a field of the query that the query information describes.
 */
public class QueryInfoReferenceImpl extends ReferenceImpl implements IQueryInfoReference {

    private QueryInfo queryInfo;

    public QueryInfoReferenceImpl(String name, QueryInfo queryInfo) {
        super(name);
        this.queryInfo = queryInfo;
    }

    /** A reference (0x8001) to a field of query information (0x20). */
    public int expressionType() {
        // 0x8001 plus 0x20 gives 0x8021, so the reference bits stay set.
        return 0x8021;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }
}
