/*
 * One sort key: the referenced column, a direction code and whether case is ignored; it doubles as
 * operator information.
 */
package jet.dataengine.api.expression.info;

import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.IOperatorInformation;
public interface ISortInformation extends IOperatorInformation {
	IReference getReference();

	/** 1 ascending, 2 descending; 0 leaves the key out. */
	int getSortType();

	boolean isIgnoreCase();
}
