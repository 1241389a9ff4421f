/*
 * A tuple expression with one operator and three operands, taken from ITriple.
 */
package jet.dataengine.api.expression.tuple;

import jet.dataengine.api.expression.ITriple;

public interface ITripleTupleExpression extends ITupleExpression, ITriple {
}
