/*
 * An operator with two operands, each replaceable after building.
 */
package jet.dataengine.api.expression;

public interface IBinary {
	IOperator getOperator();

	IExpression getExpression1();

	IExpression getExpression2();

	void setExpression1(IExpression exp);

	void setExpression2(IExpression exp);
}
