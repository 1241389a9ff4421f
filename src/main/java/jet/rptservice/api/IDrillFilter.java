package jet.rptservice.api;

/**
 * A filter a drill down adds to a data set: the resource (business view or query) it is on.
 */
public interface IDrillFilter {

	String getResourceName();
}
