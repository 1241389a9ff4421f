/*
 * A formula operand that also gives access to a QueryInfo object.
 */
package jet.dataengine.api.expression.variable;

import jet.universe.tools.QueryInfo;
public interface IQueryInfoFormula extends IFormula {
	QueryInfo getQueryInfo();
}
