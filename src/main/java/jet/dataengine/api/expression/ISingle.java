/*
 * An expression node made of one operator and a single operand.
 */
package jet.dataengine.api.expression;

public interface ISingle {
	IOperator getOperator();

	IExpression getExpression();

	void setExpression(IExpression exp) throws ConditionException;
}
