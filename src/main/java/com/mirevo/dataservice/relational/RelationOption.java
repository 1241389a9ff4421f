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

	/** Set when distinct is turned off or on for this relation alone; null to follow the option. */
	private Boolean distinct;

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
		// Once setDistinct is called, this relation no longer follows the query option; nothing
		// here sets it back to null.
		return distinct != null ? distinct.booleanValue() : queryOption.isDistinct();
	}

	/** Turns distinct off or on for this relation, leaving the query option as it is. */
	public void setDistinct(boolean distinct) {
		// Kept apart from the query option, which the other getters still read unchanged.
		this.distinct = Boolean.valueOf(distinct);
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}
}
