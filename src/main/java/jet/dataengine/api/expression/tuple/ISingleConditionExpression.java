/*
 * A one-operand boolean condition, such as IS NULL; it declares no members.
 */
package jet.dataengine.api.expression.tuple;

public interface ISingleConditionExpression extends ISingleBooleanExpression {
}
