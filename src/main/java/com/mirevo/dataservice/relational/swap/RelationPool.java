package com.mirevo.dataservice.relational.swap;

import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.dataengine.api.DSException;

/**
 * A relation pool filled by its user: rows are appended with appendRecord, then
 * appendFinished is called.
 */
public class RelationPool extends ARelationPool {

	public RelationPool(String name, JRelationMetaData metaData) throws DSException {
		super(name, metaData, null);
	}

	/** Rows come only through appendRecord. */
	protected void swapRelation(JRelation relation, RowDataPool childRowDataPool, boolean filterFlag) {
		throw new UnsupportedOperationException();
	}
}
