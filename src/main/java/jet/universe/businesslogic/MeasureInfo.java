package jet.universe.businesslogic;

/**
 * A data element whose values are summed up by an aggregate function.
 */
public interface MeasureInfo extends DataElementInfo {

	/** The name of the aggregate function: Sum, Count, Avg... */
	public String getAggFunction();
}
