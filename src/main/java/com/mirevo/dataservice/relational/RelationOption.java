package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JAttribute;

import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.atapter.QueryOption;

/**
 * What a relation pool is filled with: the limits of the query (-1 for none), whether duplicate
 * rows are dropped, and the special field values its formulas read.
 */
public class RelationOption {

	private QueryOption queryOption;

	private SpecialFields specialFields;

	/**
	 * @param attributes the columns of the relation
	 */
	public RelationOption(QueryOption queryOption, JAttribute[] attributes, SpecialFields specialFields) {
		this.queryOption = queryOption;
		this.specialFields = specialFields;
	}

	public int getMaxRows() {
		return queryOption.getMaxRows();
	}

	public int getMaxRecords() {
		return queryOption.getMaxRecords();
	}

	/** Milliseconds. */
	public int getMaxDuration() {
		return queryOption.getMaxDuration();
	}

	public boolean isDistinct() {
		return queryOption.isDistinct();
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}
}
