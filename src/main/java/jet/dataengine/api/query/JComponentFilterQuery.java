package jet.dataengine.api.query;

import jet.formula.JavaFormula;

import jet.dataengine.api.expression.IExpression;

/**
 * A query that filters the rows of another query (its base) for one report component.
 */
public interface JComponentFilterQuery extends JQuery {
	/**
	 * The id of the query whose rows are filtered.
	 */
	int getBaseId();

	void setBaseId(int baseId);

	void setComponentFilter(IExpression filter);

	ParameterValueList getParameterValues();

	void setParameterValues(ParameterValueList values);

	void setQueryOption(RawDataQueryOption option);

	JavaFormula getJavaFormula();

	void setJavaFormula(JavaFormula javaFormula);
}
