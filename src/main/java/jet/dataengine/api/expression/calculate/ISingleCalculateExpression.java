/*
 * A calculation expression with one operator and one operand, taken from ISingle.
 */
package jet.dataengine.api.expression.calculate;

import jet.dataengine.api.expression.ISingle;

public interface ISingleCalculateExpression extends ICalculateExpression, ISingle {
}
