/*
 * A binary boolean expression of the condition kind; it declares no members.
 */
package jet.dataengine.api.expression.tuple;

public interface IBinaryConditionExpression extends IBinaryBooleanExpression {
}
