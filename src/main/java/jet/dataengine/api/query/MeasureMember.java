/*
 * Holds one cube measure: the name it shows, the mapping name of the column it reads, and the
 * aggregation applied. The constructor rejects bad input, so the getters never return null or
 * empty values.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregationType;

/**
 * A measure of a cube query: the column, by mapping name, aggregated with a function.
 */
public class MeasureMember {
	private String name;
	private String mappingName;
	private AggregationType aggregationType;

	public MeasureMember(String name, String mappingName, AggregationType aggregationType) throws DSException {
		// The check runs before any field is set, so a DSException leaves no half-built measure
		// behind.
		if (name == null || name.length() == 0 || mappingName == null || mappingName.length() == 0 || aggregationType == null)
			throw new DSException("A measure needs a name, a mapping name and an aggregation.");
		this.name = name;
		this.mappingName = mappingName;
		this.aggregationType = aggregationType;
	}

	public String getName() {
		return name;
	}

	public String getMappingName() {
		return mappingName;
	}

	public AggregationType getAggregationType() {
		return aggregationType;
	}
}
