package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;

/**
 * Builds the filters of rows for conditions on relations of the metadata's columns.
 */
public class TupleFilterFactory {

	/**
	 * Each call builds a new filter; the expression is not checked against the metadata here.
	 */
	public static DetailTupleFilter getFilter(IExpression expression, JRelationMetaData metaData,
			ParameterValueList parameters) {
		return new DetailTupleFilter(expression, metaData, parameters);
	}
}
