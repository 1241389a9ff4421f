/*
 * Marker for tuple expressions that give a boolean; it declares no members.
 */
package jet.dataengine.api.expression.tuple;

public interface IBooleanExpression extends ITupleExpression {
}
