/*
 * A one-operand boolean logic expression, such as NOT; it declares no members.
 */
package jet.dataengine.api.expression.tuple;

public interface ISingleLogicExpression extends ISingleBooleanExpression {
}
