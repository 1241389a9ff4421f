package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.util.DataValue;

/**
 * Computes the aggregate functions of one measure from the values a node keeps for it. Each
 * function writes its result, with its data type, into the given DataValue and returns it; an
 * empty result is written as type 0 and null.
 */
public abstract class ACalculator {

	/** The index of the measure's values in a node. */
	protected final int nodeValueIndex;

	/** The data type of the measure. */
	protected final int baseType;

	/**
	 * Subclasses read a node's record count through getCount, from this calculator.
	 */
	private final ICountCalculator countCal;

	/**
	 * nvi is the index passed to ANode.getValues; dataType is the measure's type.
	 */
	protected ACalculator(ICountCalculator countCal, int nvi, int dataType) {
		this.countCal = countCal;
		this.nodeValueIndex = nvi;
		this.baseType = dataType;
	}

	protected long getCount(ANode node) throws DSException {
		return countCal.getCount(node);
	}

	/**
	 * Implementations fill and return the given DataValue, so the next call with the same instance
	 * overwrites this result.
	 */
	protected abstract DataValue max(ANode node, DataValue data) throws DSException;

	protected abstract DataValue min(ANode node, DataValue data) throws DSException;

	protected abstract DataValue sum(ANode node, DataValue data) throws DSException;

	protected abstract DataValue squareSum(ANode node, DataValue data) throws DSException;

	protected abstract DataValue variance(ANode node, DataValue data) throws DSException;

	protected abstract DataValue populationVariance(ANode node, DataValue data) throws DSException;

	protected abstract DataValue stdDev(ANode node, DataValue data) throws DSException;

	protected abstract DataValue populationStdDev(ANode node, DataValue data) throws DSException;

	protected abstract DataValue average(ANode node, DataValue data) throws DSException;
}
