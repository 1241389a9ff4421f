/*
 * A sort operator that also returns its sort settings as IOperatorInformation.
 */
package jet.dataengine.api.expression.set.op;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.IOperator;

public interface ISortOperator extends IOperator {
	IOperatorInformation getOperatorInformation();
}
