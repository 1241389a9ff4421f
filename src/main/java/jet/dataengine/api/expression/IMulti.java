/*
 * An expression node made of one operator and an array of operand expressions.
 */
package jet.dataengine.api.expression;

public interface IMulti {
	IOperator getOperator();

	IExpression[] getExpressions();

	void setExpressions(IExpression[] exps);
}
