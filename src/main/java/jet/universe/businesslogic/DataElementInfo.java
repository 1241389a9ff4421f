package jet.universe.businesslogic;

/**
 * A node that gives values: it refers to a resource (a field or a formula) of the query by its
 * mapping name.
 */
public interface DataElementInfo extends BLNode {

	/**
	 * The mapping name of the field or formula the element gives.
	 */
	public String getRefMappingName();
}
