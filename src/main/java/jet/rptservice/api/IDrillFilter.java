package jet.rptservice.api;

/**
 * A filter a drill down adds to a data set: the resource (business view or query) it is on and
 * the value the resource is drilled to.
 */
public interface IDrillFilter {

	String getResourceName();

	/**
	 * The value the resource is drilled to, as a string.
	 */
	String getValue();
}
