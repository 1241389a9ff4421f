package jet.dataengine8.olap.core.node;

/**
 * A node of a cube. It keeps an array of aggregated values for each of its measures; a
 * calculator reads the array at its node value index.
 */
public abstract class ANode {

	/**
	 * @param nodeValueIndex the index of the measure
	 * @return the aggregated values of that measure, an array whose type depends on the measure
	 */
	public abstract Object getValues(int nodeValueIndex);
}
