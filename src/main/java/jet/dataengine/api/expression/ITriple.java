/*
 * An expression node with one operator and three operands, each read and replaced separately.
 */
package jet.dataengine.api.expression;

public interface ITriple {
	IOperator getOperator();

	IExpression getExpression1();

	IExpression getExpression2();

	IExpression getExpression3();

	void setExpression1(IExpression exp);

	void setExpression2(IExpression exp);

	void setExpression3(IExpression exp);
}
