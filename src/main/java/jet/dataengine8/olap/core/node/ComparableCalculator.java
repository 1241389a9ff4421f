/*
 * Reads a node's stored max and min for comparable types other than BigDecimal and writes them
 * into the given DataValue, tagged with baseType. A slot still holding its InitValue sentinel
 * means no value was aggregated, so the DataValue gets type 0 and null. Sum, square sum, variance,
 * standard deviation and average are not supported and throw AggregateException.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.api.datatypes.Types;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine8.olap.util.DataValue;

/**
 * Calculator for comparable node values other than BigDecimal.
 *
 */
public class ComparableCalculator extends ACalculator {

	protected ComparableCalculator(ICountCalculator countCal, int nvi, int dataType) {
		super(countCal, nvi, dataType);
	}

	protected DataValue max(ANode node, DataValue data) throws DSException, AggregateException {
		Comparable max = getNodeValue(node, 0);
		// The test is by reference (==), so only the exact sentinel object from InitValue.initMax
		// counts as empty; an equal but distinct value is still returned as a real max.
		if (max == InitValue.initMax(baseType)) {
			data.set(0, null);
			return data;
		}
		data.set(baseType, max);
		return data;
	}

	protected DataValue min(ANode node, DataValue data) throws DSException {
		Comparable min = getNodeValue(node, 1);
		if (min == InitValue.initMin(baseType)) {
			data.set(0, null);
			return data;
		}
		data.set(baseType, min);
		return data;
	}

	protected DataValue sum(ANode node, DataValue data) throws DSException {
		// Each unsupported aggregate throws its own error code, from 3061 to 3067, with the type's
		// name as the message argument.
		throw new AggregateException(3061, new String[]{Types.getDataTypeName(baseType)});
	}

	protected DataValue squareSum(ANode node, DataValue data) throws DSException {
		throw new AggregateException(3062, new String[]{Types.getDataTypeName(baseType)});
	}

	protected DataValue variance(ANode node, DataValue data) throws DSException {
		throw new AggregateException(3063, new String[]{Types.getDataTypeName(baseType)});
	}

	protected DataValue populationVariance(ANode node, DataValue data) throws DSException {
		throw new AggregateException(3064, new String[]{Types.getDataTypeName(baseType)});
	}

	protected DataValue stdDev(ANode node, DataValue data) throws DSException {
		throw new AggregateException(3065, new String[]{Types.getDataTypeName(baseType)});
	}

	protected DataValue populationStdDev(ANode node, DataValue data) throws DSException {
		throw new AggregateException(3066, new String[]{Types.getDataTypeName(baseType)});
	}

	protected DataValue average(ANode node, DataValue data) throws DSException {
		throw new AggregateException(3067, new String[]{Types.getDataTypeName(baseType)});
	}

	// node values: 0 max, 1 min
	private Comparable getNodeValue(ANode node, int index) {
		// The array at nodeValueIndex must be a Comparable[]; any other array type makes this cast
		// throw ClassCastException.
		Comparable[] vs = (Comparable[]) node.getValues(nodeValueIndex);
		return vs[index];
	}

}
