package jet.dataservice.api;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.universe.JetUUniverse;

/**
 * The data service: catalogs are registered with it, queries made by its query factory are sent
 * to it and then read back by their ids until they are closed.
 */
public interface JDataService {

	/**
	 * Use the returned key for later queries on this catalog, not the one passed.
	 */
	CatalogKey registCatalog(CatalogKey catalogKey, JetUUniverse universe);

	JQueryFactory getQueryFactory();

	/**
	 * The query should come from getQueryFactory, so that it already has its id.
	 */
	void sendQuery(JQuery q) throws DSException, JRStopEngineException;

	/** Sends a raw data query that other components may share under the share info. */
	void sendRawDataQuery(ShareInfo info, JRawDataQuery rawDataQuery) throws DSException, JRStopEngineException;

	/**
	 * Ids are valid from creation until closeQuery or clear.
	 */
	JQuery getQuery(int queryId) throws DSException;

	Group getResult(int queryId) throws DSException, JRStopEngineException;

	CubeView createCubeView(int queryId) throws DSException, JRStopEngineException;

	JDbBufferData getValueList(int[] queryIds, String mappingName, boolean repetition) throws DSException;

	String[] getUDSMappingNames(int queryId) throws DSException;

	/** field: 1 the SQL statement, 2 fetch date, 3 fetch time, 4 total records, 5 fetched records; other codes give null. */
	DbValue getSpecialField(int queryId, int field) throws DSException, JRStopEngineException;

	DataCacheInfo getDataCacheInfo(int queryId) throws DSException, JRStopEngineException;

	long getIOTime(int queryId) throws DSException, JRStopEngineException;

	/**
	 * After this the id is not to be read back.
	 */
	void closeQuery(int queryId);

	/** Closes every query and releases the catalogs. */
	void clear() throws DSException;
}
