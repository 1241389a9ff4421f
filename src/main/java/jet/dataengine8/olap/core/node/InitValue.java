package jet.dataengine8.olap.core.node;

import java.math.BigDecimal;

/**
 * The values the max and min slots of a node start with. They are markers, compared by
 * reference: a slot still holding one has had no value folded in.
 */
public class InitValue {

	/**
	 * These are two distinct objects of equal value. Only a reference check tells the max marker
	 * from the min marker, or from a real zero.
	 */
	public static final BigDecimal maxBigDecimal = new BigDecimal(0);

	public static final BigDecimal minBigDecimal = new BigDecimal(0);

	private static final Comparable maxMarker = new Marker();

	private static final Comparable minMarker = new Marker();

	private static class Marker implements Comparable {
		public int compareTo(Object o) {
			// A marker equals only itself and sorts before any other object.
			return this == o ? 0 : -1;
		}
	}

	/** The marker the max slot of a value of the given data type starts with. */
	public static Comparable initMax(int dataType) {
		return maxMarker;
	}

	/** The marker the min slot of a value of the given data type starts with. */
	public static Comparable initMin(int dataType) {
		return minMarker;
	}
}
