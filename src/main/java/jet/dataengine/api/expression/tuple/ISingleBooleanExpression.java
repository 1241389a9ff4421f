/*
 * A boolean tuple expression with a single operand, taken from ISingleTupleExpression.
 */
package jet.dataengine.api.expression.tuple;

public interface ISingleBooleanExpression extends IBooleanExpression, ISingleTupleExpression {
}
