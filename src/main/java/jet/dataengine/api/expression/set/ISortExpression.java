/*
 * A set expression for sorting; it adds nothing to ISetExpression.
 */
package jet.dataengine.api.expression.set;

public interface ISortExpression extends ISetExpression {
}
