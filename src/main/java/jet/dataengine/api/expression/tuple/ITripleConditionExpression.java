/*
 * A boolean condition over three operands, such as BETWEEN; it adds no members.
 */
package jet.dataengine.api.expression.tuple;

public interface ITripleConditionExpression extends IBooleanExpression, ITripleTupleExpression {
}
