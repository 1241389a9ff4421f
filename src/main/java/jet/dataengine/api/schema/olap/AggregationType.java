/*
 * A fixed set of ten aggregation functions, each an instance carrying the name that getName and
 * toString return. The constructor is private, so no other instance can exist and callers may
 * compare values with ==.
 */
package jet.dataengine.api.schema.olap;

/**
 * The functions a cube measure aggregates its values with.
 */
public final class AggregationType {
	public static final AggregationType COUNT = new AggregationType("Count");
	public static final AggregationType SUM = new AggregationType("Sum");
	public static final AggregationType MIN = new AggregationType("Min");
	public static final AggregationType MAX = new AggregationType("Max");
	public static final AggregationType DISTINCTCOUNT = new AggregationType("DistinctCount");
	public static final AggregationType AVERAGE = new AggregationType("Average");
	public static final AggregationType POPULATIONSTDDEV = new AggregationType("PopulationStdDev");
	public static final AggregationType POPULATIONVARIANCE = new AggregationType("PopulationVariance");
	public static final AggregationType STDDEV = new AggregationType("StdDev");
	public static final AggregationType VARIANCE = new AggregationType("Variance");

	private final String name;

	/**
	 * The constructor is private, so the constants above are the only values, and each one has a
	 * non-null name.
	 */
	private AggregationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
