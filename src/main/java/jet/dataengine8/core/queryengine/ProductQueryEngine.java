package jet.dataengine8.core.queryengine;

import jet.dataengine.api.DSException;

/**
 * The engine of the catalog's data sources: SQL queries, procedures, file queries and user data
 * sources.
 */
public interface ProductQueryEngine extends IQueryEngine {
	/** The mapping names of the columns a user data source gives. */
	String[] getUDSMappingNames() throws DSException;
}
