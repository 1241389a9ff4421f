package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.util.DataValue;

/**
 * Calculator for double[] node values.
 *
 */
public class DoubleCalculator extends ACalculator {

	protected DoubleCalculator(ICountCalculator countCal, int nvi, int dataType) {
		super(countCal, nvi, dataType);
	}
	
	protected DataValue sum(ANode node, DataValue data) throws DSException {
		data.set(8,getNodeValue(node, 2));
		return data;
	}

	protected DataValue squareSum(ANode node, DataValue data) throws DSException {
		data.set(8,getNodeValue(node, 3));
		return data;
	}

	protected DataValue max(ANode node, DataValue data) throws DSException {
		double max = getNodeValue(node, 0);
		// Negative infinity is the seed for max, so seeing it means no value was folded in; the
		// result is null.
		if (max == Double.NEGATIVE_INFINITY) {
			data.set(0, null);
			return data;
		}
		data.set(baseType, max);
		return data;
	}

	protected DataValue min(ANode node, DataValue data) throws DSException {
		double min = getNodeValue(node, 1);
		// Positive infinity is the seed for min; it remains only when the node is empty.
		if (min == Double.POSITIVE_INFINITY) {
			data.set(0, null);
			return data;
		}
		data.set(baseType, min);
		return data;
	}

	/**
	 * The sample variance is the sum of the squared deviations divided by the
	 * sample size minus 1: variance = Σ (x - average)2 / (n - 1)
	 */
	protected DataValue variance(ANode node, DataValue data) throws DSException {
		long count = getCount(node);
		if (count <= 1) {
			data.set(0, null);
			return data;
		}
		// Fewer than two values are rejected above, so the n−1 divisor is always at least 1.
		double variance = getSquaredDeviationSum(node) / (count - 1);
		data.set(8, variance);
		return data;
	}

	/**
	 * The population variance is sum of the squared deviations divided by the
	 * sample size: variance = Σ (x - average)2 / n
	 */
	protected DataValue populationVariance(ANode node, DataValue data) throws DSException {
		long count = getCount(node);
		if (count <= 1) {
			// A single value or none has zero population variance; this case stores a Long under
			// type 8, whereas other paths store a double.
			data.set(8, new Long(0));
			return data;
		}
		double variance = getSquaredDeviationSum(node) / (count);
		data.set(8, variance);
		return data;
	}

	/**
	 * stdDev =Σˇ(x – average)2
     *								 --------------------
     *								 n - 1
	 */
	protected DataValue stdDev(ANode node, DataValue data) throws DSException {
		long count = getCount(node);
		if (count <= 1) {
			data.set(0, null);
			return data;
		}
		double variance = getSquaredDeviationSum(node) / (count - 1);
		data.set(8, Math.sqrt(variance));
		return data;
	}

	/**
	 * populationStdDev =Σˇ(x – average)2
												  --------------------
												  n
	 */
	protected DataValue populationStdDev(ANode node, DataValue data) throws DSException {
		long count = getCount(node);
		if (count <= 1) {
			data.set(8, new Long(0));
			return data;
		}
		double variance = getSquaredDeviationSum(node) / (count);
		data.set(8, Math.sqrt(variance));
		return data;
	}

	protected DataValue average(ANode node, DataValue data) throws DSException {
		double sum = getNodeValue(node, 2);
		long count = getCount(node);
		// Count is not checked: zero gives NaN or infinity in double arithmetic, with no
		// exception.
		data.set(8, sum / count);
		return data;
	}

	// node values: 0 max, 1 min, 2 sum, 3 square sum
	private double getNodeValue(ANode node, int index) {
		double[] vs = (double[]) node.getValues(nodeValueIndex);
		return vs[index];
	}

	private double getSquaredDeviationSum(ANode node) throws DSException {
		double[] vs = (double[]) node.getValues(nodeValueIndex);
		double sum = vs[2];
		double squareSum = vs[3];
		// Computes Σx² − (Σx/n)·Σx; floating rounding can make this slightly negative for
		// near-equal values, so it is kept at zero or above, and sqrt gives no NaN.
		return Math.max(0, squareSum - (sum / getCount(node)) * sum);
	}
}
