/*
 * A two-operand tuple expression with a boolean result; it declares no members.
 */
package jet.dataengine.api.expression.tuple;

public interface IBinaryBooleanExpression extends IBooleanExpression, IBinaryTupleExpression {
}
