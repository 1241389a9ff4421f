/*
 * An expression that applies a set operator, such as sort or top-N, to one operand.
 */
package jet.dataengine.api.expression.set;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.ISingle;

public interface ISetExpression extends IExpression, ISingle {
}
