/*
 * A set expression for top-N selection; it adds nothing to ISetExpression.
 */
package jet.dataengine.api.expression.set;

public interface ITopNExpression extends ISetExpression {
}
