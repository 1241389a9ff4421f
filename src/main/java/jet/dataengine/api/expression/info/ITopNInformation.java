package jet.dataengine.api.expression.info;

import jet.dataengine.api.expression.IOperatorInformation;
/**
 * The percent kinds read getPercent, where 1.0 keeps every row.
 */
public interface ITopNInformation extends IOperatorInformation {
	/** 0 top N, 1 bottom N, 2 top percent, 3 bottom percent. */
	int getTopNType();

	int getN();

	/** The share of rows for the percent kinds, 1.0 for all. */
	double getPercent();
}
