package jet.dataengine.api.expression.info;

import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.IOperatorInformation;
public interface ISortInformation extends IOperatorInformation {
	IReference getReference();

	/** 0 ascending, 1 descending. */
	int getSortType();

	boolean isIgnoreCase();
}
