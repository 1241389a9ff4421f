/*
 * An expression not yet checked, which still exposes its operator.
 */
package jet.dataengine.api.expression;

import jet.dataengine.api.expression.IOperator;
public interface IUnCheckedExpression extends IExpression {
	IOperator getOperator();
}
