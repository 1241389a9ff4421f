/*
 * Marker type for calculation expressions; it adds nothing to IExpression.
 */
package jet.dataengine.api.expression.calculate;

import jet.dataengine.api.expression.IExpression;

public interface ICalculateExpression extends IExpression {
}
