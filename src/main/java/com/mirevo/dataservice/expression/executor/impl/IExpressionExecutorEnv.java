package com.mirevo.dataservice.expression.executor.impl;

import jet.connect.DbValue;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * What the executors of relation expressions work with: the columns of the query (attribute
 * container) with the values of its constant formulas, the formula engine, the options of the
 * query and its special fields.
 */
public class IExpressionExecutorEnv {

	/**
	 * Every field is null until it is set; the setters do no checks.
	 */
	private DbValue[] constantFormulaValues;

	private AttributeContainer container;

	private JavaFormula javaFormula;

	private QueryOption options;

	private SpecialFields specialFields;

	/**
	 * The array itself is returned, so a change to its entries is seen by every user of this
	 * holder.
	 */
	public DbValue[] getConstantFormulaValues() {
		return constantFormulaValues;
	}

	public void setConstantFormulaValues(DbValue[] constantFormulaValues) {
		this.constantFormulaValues = constantFormulaValues;
	}

	public AttributeContainer getContainer() {
		return container;
	}

	public void setContainer(AttributeContainer container) {
		this.container = container;
	}

	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	public void setJavaFormula(JavaFormula javaFormula) {
		this.javaFormula = javaFormula;
	}

	public QueryOption getOptions() {
		return options;
	}

	public void setOptions(QueryOption options) {
		this.options = options;
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}

	public void setSpecialFields(SpecialFields specialFields) {
		this.specialFields = specialFields;
	}
}
