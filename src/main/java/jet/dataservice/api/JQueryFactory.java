package jet.dataservice.api;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JRawDataQuery;

/**
 * Makes the queries of a data service. Each query gets a new id; queries on a catalog need the key
 * it was registered under.
 */
public interface JQueryFactory {

	/**
	 * In QueryFactory a key that was never registered throws DSException before the query gets an
	 * id.
	 */
	JDataSourceQuery createDataSourceQuery(CatalogKey catalogKey) throws DSException;

	JDemandQuery createDemandQuery(CatalogKey catalogKey) throws DSException;

	/**
	 * Queries made without a catalog key are not bound to a catalog here.
	 */
	JDynamicQuery createDynammicQuery() throws DSException;

	JComponentFilterQuery createComponentFilterQuery() throws DSException;

	JGroupQuery createGroupQuery() throws DSException;

	JCubeQuery createCubeQuery() throws DSException;

	/** An iterative query on the catalog; its base id is set by the caller. */
	JIterativeQuery createIterativeQuery(CatalogKey catalogKey) throws DSException;

	/** A copy of a raw data query under a new id, whose filters and formulas can be changed alone. */
	JRawDataQuery createLocalRawDataQuery(JRawDataQuery query) throws DSException;

	/** A query over a hierarchical data source of the catalog. */
	JHDSQuery createHDSQuery(CatalogKey catalogKey) throws DSException;

	/** The raw query of a hierarchical data source, the base of its HDS queries. */
	JRawDataQuery createHDSRawDataQuery() throws DSException;
}
