package jet.universe.businesslogic;

/**
 * The business logic of a query: the data elements (dimensions, measures, details) a report may
 * use, in categories, with the filters applied to the query's records.
 */
public interface JBusinessLogic extends BLNode {

	/**
	 * The plain name; for a business logic it is also its qualified name.
	 */
	public String getName();

	/** The node with the qualified name, or null. */
	public BLNode get(String name);

	/**
	 * Only dimensions directly under the business logic, not those in its categories.
	 */
	public DimensionInfo[] getDimensions();

	/** The filter of the business logic's records, or null. */
	public FilterInfo getBCFilterInfo();

	/** The filters applied before the records are read, or null. */
	public FilterInfo[] getPrefilterInfo();
}
