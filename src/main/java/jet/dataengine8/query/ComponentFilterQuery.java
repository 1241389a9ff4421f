/*
 * Holds the settings of a component filter query as plain fields. Each field is read and written
 * by its own getter and setter, with no checks, and the engine reads them when it runs the query.
 */
package jet.dataengine8.query;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.formula.JavaFormula;

/**
 * A query of the rows of its base query that meet the filter of a component.
 */
public class ComponentFilterQuery extends AQuery implements JComponentFilterQuery {

	/**
	 * Starts at -1 and stays so until setBaseId is called.
	 */
	private int baseId = -1;

	private IExpression componentFilter;

	/**
	 * Starts as the shared empty parameter list rather than null, but the setter stores any value,
	 * null included, as given.
	 */
	private ParameterValueList parameterValues = ParameterValueList.NULL_ParameterList;

	private RawDataQueryOption queryOption = RawDataQueryOption.defaultOption;

	// the Java formulas the component filter may call
	private JavaFormula javaFormula;

	public int getBaseId() {
		return baseId;
	}

	public void setBaseId(int baseId) {
		this.baseId = baseId;
	}

	public IExpression getComponentFilter() {
		return componentFilter;
	}

	public void setComponentFilter(IExpression filter) {
		this.componentFilter = filter;
	}

	public ParameterValueList getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(ParameterValueList values) {
		this.parameterValues = values;
	}

	public RawDataQueryOption getQueryOption() {
		return queryOption;
	}

	public void setQueryOption(RawDataQueryOption option) {
		this.queryOption = option;
	}

	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	public void setJavaFormula(JavaFormula javaFormula) {
		this.javaFormula = javaFormula;
	}
}
