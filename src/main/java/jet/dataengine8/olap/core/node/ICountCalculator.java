package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

/**
 * Counts the records aggregated in a node.
 */
public interface ICountCalculator {

	/**
	 * The number of records folded into the node; calculators read it through
	 * ACalculator.getCount.
	 */
	long getCount(ANode node) throws DSException;
}
