/*
 * Builds every query of a data service through register, which gives the query the next id from
 * the query key manager and attaches the engine's query manager. Queries on a catalog first get
 * the catalog key and the registered universe in onCatalog, so an unregistered key fails with a
 * DSException before any id is taken. HDS queries take the key through their constructor instead,
 * while dynamic, filter, group, cube and HDS raw queries get no catalog. A local raw query is a
 * duplicate of the given one with a new id of its own.
 */
package jet.dataservice.impl;

import jet.dataengine8.query.HDSRawDataQuery;
import jet.dataengine8.query.HDSQuery;
import jet.dataengine.api.query.JHDSQuery;
import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine8.query.AQuery;
import jet.dataengine8.query.ARawDataQuery;
import jet.dataengine8.query.ComponentFilterQuery;
import jet.dataengine8.query.CubeQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DemandQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.query.GroupQuery;
import jet.dataengine8.query.QueryManager;
import jet.dataservice.api.JQueryFactory;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine8.query.IterativeQuery;

/**
 * Creates the queries of a data service: each gets a new id and is registered with the engine's
 * query manager; a query on a catalog gets the catalog registered under the key.
 */
public class QueryFactory implements JQueryFactory {

	/**
	 * getCatalog throws a DSException for a key that was never registered, or was unregistered.
	 */
	private CatalogContainer catalogs;

	private QueryKeyManager queryKeys;

	private QueryManager queryManager;

	public QueryFactory(CatalogContainer catalogs, QueryKeyManager queryKeys, QueryManager queryManager) {
		this.catalogs = catalogs;
		this.queryKeys = queryKeys;
		this.queryManager = queryManager;
	}

	/**
	 * getQueryId sets the new id on the query itself, which is why its return value is not used
	 * here.
	 */
	private AQuery register(AQuery query) {
		queryKeys.getQueryId(query);
		query.setManager(queryManager);
		return query;
	}

	/**
	 * The catalog is looked up before registering. With an unregistered key, getCatalog throws, no
	 * id is used up, and the next query still gets the id that this one would have taken.
	 */
	private ARawDataQuery onCatalog(ARawDataQuery query, CatalogKey catalogKey) throws DSException {
		query.setCatalogID(catalogKey);
		query.setCatalog(catalogs.getCatalog(catalogKey));
		register(query);
		return query;
	}

	public JDataSourceQuery createDataSourceQuery(CatalogKey catalogKey) throws DSException {
		return (JDataSourceQuery) onCatalog(new DataSourceQuery(), catalogKey);
	}

	public JDemandQuery createDemandQuery(CatalogKey catalogKey) throws DSException {
		return (JDemandQuery) onCatalog(new DemandQuery(), catalogKey);
	}

	public JDynamicQuery createDynammicQuery() throws DSException {
		return (JDynamicQuery) register(new DynamicQuery());
	}

	public JComponentFilterQuery createComponentFilterQuery() throws DSException {
		return (JComponentFilterQuery) register(new ComponentFilterQuery());
	}

	public JGroupQuery createGroupQuery() throws DSException {
		return (JGroupQuery) register(new GroupQuery());
	}

	public JCubeQuery createCubeQuery() throws DSException {
		return (JCubeQuery) register(new CubeQuery());
	}

	public JIterativeQuery createIterativeQuery(CatalogKey catalogKey) throws DSException {
		return (JIterativeQuery) onCatalog(new IterativeQuery(), catalogKey);
	}

	/**
	 * The cast needs an ARawDataQuery. register then overwrites whatever id the duplicate carries:
	 * with the original at id 3 and the next free id 7, the copy gets id 7.
	 */
	public JRawDataQuery createLocalRawDataQuery(JRawDataQuery query) throws DSException {
		return (JRawDataQuery) register(((ARawDataQuery) query).duplicate());
	}

	/**
	 * The key goes in through the constructor, and the catalog is looked up before the query is
	 * registered, so an unknown key takes no id.
	 */
	public JHDSQuery createHDSQuery(CatalogKey catalogKey) throws DSException {
		HDSQuery query = new HDSQuery(catalogKey);
		query.setCatalog(catalogs.getCatalog(catalogKey));
		return (JHDSQuery) register(query);
	}

	public JRawDataQuery createHDSRawDataQuery() throws DSException {
		return (JRawDataQuery) register(new HDSRawDataQuery());
	}
}
