package jet.dataengine8.olap.core.node;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine8.olap.util.DataValue;
import jet.dataengine8.util.SFT;

/**
 * Calculator for BigDecimal node values.
 *
 */
public class BigDecimalCalculator extends ACalculator {

	protected BigDecimalCalculator(ICountCalculator countCal, int nvi, int dataType) {
		super(countCal, nvi , dataType );
	}
	
	protected DataValue max(ANode node, DataValue data) throws DSException, AggregateException {
		BigDecimal max = getNodeValue(node, 0);
		// Identity check against the initial marker means no value was ever folded into this node,
		// so max is reported as null.
		if (max == InitValue.maxBigDecimal) {
			data.set(3, null);
			return data;
		}
		data.set(3, max);
		return data;
	}

	protected DataValue min(ANode node, DataValue data) throws DSException {
		BigDecimal min = getNodeValue(node, 1);
		// The node still holds the initial min marker, so no value was folded in and the result is
		// null.
		if (min == InitValue.minBigDecimal) {
			data.set(3, null);
			return data;
		}
		data.set(3, min);
		return data;
	}

	protected DataValue squareSum(ANode node, DataValue data) throws DSException {		
		data.set(3, getNodeValue(node, 3));
		return data;
	}

	protected DataValue sum(ANode node, DataValue data) throws DSException {
		data.set(3, getNodeValue(node, 2));
		return data;
	}

	/**
	 * The sample variance is the sum of the squared deviations divided by the
	 * sample size minus 1: variance = Σ (x - average)2 / (n - 1)
	 */
	protected DataValue variance(ANode node, DataValue data) throws DSException {
		long count = getCount(node);
		if (count <= 1) {
			// With fewer than two values the sample variance has no n−1 divisor; type 0 with null
			// marks the result as invalid.
			data.set(0/*invalid type*/, null);
			return data;
		}
		// new BigDecimal(double) carries the binary expansion of 1/(n−1), so the result has a long
		// scale rather than an exact quotient.
		BigDecimal var = getSquaredDeviationSum(node).multiply(new BigDecimal(1.0 / (count - 1)));
		data.set(3, var);
		return data;
	}

	/**
	 * The population variance is sum of the squared deviations divided by the
	 * sample size: variance = Σ (x - average)2 / n
	 */
	protected DataValue populationVariance(ANode node, DataValue data) throws DSException {
		long count = getCount(node);
		if (count <= 1) {
			// With one value or none the population variance is reported as zero rather than
			// invalid.
			data.set(3, SFT.ZERO_BIGDECIMAL);
			return data;
		}
		BigDecimal var = getSquaredDeviationSum(node).multiply(new BigDecimal(1.0 / count));
		data.set(3, var);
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
			data.set(0/*invalid type*/, null);
			return data;
		}
		BigDecimal variance = getSquaredDeviationSum(node);
		// Divides as variance does, then takes the root in double precision; the result has double
		// precision only.
		double stdDev = Math.sqrt(variance.multiply(new BigDecimal(1.0 / (count - 1))).doubleValue());
		data.set(3, new BigDecimal(stdDev));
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
			data.set(3, SFT.ZERO_BIGDECIMAL);
			return data;
		}
		BigDecimal variance = getSquaredDeviationSum(node);
		double stdDev = Math.sqrt(variance.multiply(new BigDecimal(1.0 / count)).doubleValue());
		data.set(3, new BigDecimal(stdDev));
		return data;
	}

	protected DataValue average(ANode node, DataValue data) throws DSException {
		BigDecimal sum = getNodeValue(node, 2);
		long count = getCount(node);
		// Count is not checked here; a zero count makes 1.0 / count infinite and new BigDecimal
		// throws NumberFormatException.
		BigDecimal average = sum.multiply(new BigDecimal(1.0 / count));
		data.set(3, average);
		return data;
	}
	
	// node values: 0 max, 1 min, 2 sum, 3 square sum
	private BigDecimal getNodeValue(ANode node, int index) {
		// Slots are 0 max, 1 min, 2 sum, 3 square sum; the cast requires this node's values at
		// nodeValueIndex to be a BigDecimal array.
		BigDecimal[] vs = (BigDecimal[]) node.getValues(nodeValueIndex);
		return vs[index];
	}

	private BigDecimal getSquaredDeviationSum(ANode node) throws DSException {
		BigDecimal[] vs = (BigDecimal[]) node.getValues(nodeValueIndex);
		BigDecimal sum = vs[2];
		BigDecimal squareSum = vs[3];
		// Squared deviation sum via the shortcut Σx² − (Σx)²/n; the quotient keeps 5 decimal
		// places more than the square sum. Example: values 1,2,3 give 14 − 36/3 = 2.
		return squareSum.subtract(sum.multiply(sum).divide(BigDecimal.valueOf(getCount(node)), squareSum.scale() + 5, BigDecimal.ROUND_HALF_UP));
	}
}
