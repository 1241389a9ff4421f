package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.dataengine.api.DSException;

/**
 * A relation with columns and no rows, for a query that was asked for its columns only or got no
 * result from its data source.
 */
public class FakeRelationData extends RelationPool {

	private int type;

	public FakeRelationData(String name, int type, JRelationMetaData metaData) throws DSException {
		super(name, metaData);
		this.type = type;
		// Appending ends before any row is added, so the relation is complete and empty from the
		// start.
		appendFinished();
	}

	public int getType() {
		return type;
	}
}
