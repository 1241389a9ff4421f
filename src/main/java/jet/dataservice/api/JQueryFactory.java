package jet.dataservice.api;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;

/**
 * Makes the queries of a data service. Each query gets a new id; queries on a catalog need the key
 * it was registered under.
 */
public interface JQueryFactory {

	JDataSourceQuery createDataSourceQuery(CatalogKey catalogKey) throws DSException;

	JDemandQuery createDemandQuery(CatalogKey catalogKey) throws DSException;

	JDynamicQuery createDynammicQuery() throws DSException;

	JComponentFilterQuery createComponentFilterQuery() throws DSException;

	JGroupQuery createGroupQuery() throws DSException;

	JCubeQuery createCubeQuery() throws DSException;
}
