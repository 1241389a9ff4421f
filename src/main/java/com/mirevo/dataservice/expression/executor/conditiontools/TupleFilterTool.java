package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * The filter of the rows a query reads. Formulas are columns of the rows, computed before the
 * filter runs, and parameters are the values the container's parameter mappings hold.
 */
public class TupleFilterTool {

	private DetailTupleFilter filter;

	private TupleFilterTool(DetailTupleFilter filter) {
		this.filter = filter;
	}

	/**
	 * @param formula the report's formula engine; the formulas are already columns of the rows
	 */
	public static TupleFilterTool getInstance(ITupleExpression expression, JRelationMetaData metaData,
			AttributeContainer container, Object formula, SpecialFields specialFields) throws DSException {
		// Parameters stay null with no container or no mappings; the filter then finds a parameter
		// only as a column of the row.
		ParameterValueList parameters = null;
		if (container != null) {
			ParameterMapping[] mappings = container.getAllParameters();
			if (mappings.length > 0)
				parameters = new ParameterValueList();
			for (int i = 0; i < mappings.length; i++) {
				// Mappings without a description are skipped.
				if (mappings[i].getParameter().getParamDesc() != null)
					parameters.addParameterValue(mappings[i].getParameter().getParamDesc());
			}
		}
		return new TupleFilterTool(new DetailTupleFilter(expression, metaData, parameters));
	}

	/** Whether the row meets the condition. */
	public boolean filteTuple(ITuple tuple) throws DSException {
		// A null condition lets every row pass.
		return filter.filterTuple(tuple);
	}
}
