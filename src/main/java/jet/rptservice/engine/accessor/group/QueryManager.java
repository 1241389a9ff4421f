package jet.rptservice.engine.accessor.group;

import java.util.Vector;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataservice.api.JDataService;
import jet.dataservice.api.JQueryFactory;
import jet.dataservice.api.ShareInfo;

/**
 * The queries one GTAccessor makes and sends to the data service: new queries come from the
 * query factory, are sent by registerQueries and are then read back and closed by their ids.
 */
public class QueryManager {

	private JDataService dataService;
	private JQueryFactory queryFactory;

	// the group tree results the accessor took, see GTResuleInfo
	private Vector resultInfos = new Vector();

	public QueryManager(JDataService dataService, JQueryFactory queryFactory) {
		this.dataService = dataService;
		this.queryFactory = queryFactory;
	}

	public JQuery getQuery(int queryId) throws DSException {
		return dataService.getQuery(queryId);
	}

	/**
	 * The raw data query under a query: iterative queries are followed down by their base ids.
	 * Null when the chain ends in no raw data query.
	 */
	public JRawDataQuery getRawDataQuery(int queryId) throws DSException {
		JQuery query = getQuery(queryId);
		// Follows base ids down to a query that is not iterative. A missing base stops the walk on
		// an iterative query, which then yields null.
		while (query instanceof JIterativeQuery) {
			JQuery base = getQuery(((JIterativeQuery) query).getBaseId());
			if (base == null)
				break;
			query = base;
		}
		return query instanceof JRawDataQuery ? (JRawDataQuery) query : null;
	}

	public Group getGroup(int queryId) throws DSException, JRStopEngineException {
		return dataService.getResult(queryId);
	}

	/** field: see JDataService.getSpecialField (4 total records, 5 fetched records). */
	public DbValue getQueryProperty(int queryId, int field) throws DSException, JRStopEngineException {
		return dataService.getSpecialField(queryId, field);
	}

	public void registerQueries(JQuery[] queries) throws DSException, JRStopEngineException {
		// Sent in array order; an exception stops the loop and leaves the later queries unsent.
		for (int i = 0; i < queries.length; i++)
			dataService.sendQuery(queries[i]);
	}

	/** Raw data queries that other components may share under the given share info. */
	public void registerSharedQueries(ShareInfo share, JRawDataQuery[] queries) throws DSException, JRStopEngineException {
		for (int i = 0; i < queries.length; i++)
			dataService.sendRawDataQuery(share, queries[i]);
	}

	public void registerResultInfo(GTResuleInfo info) {
		// Several infos for one query id are all kept; getResultInfo takes the last.
		resultInfos.addElement(info);
	}

	/** The result info last registered for the query, or null. */
	public GTResuleInfo getResultInfo(int queryId) {
		// Searched from the end so the latest info registered for the id wins.
		for (int i = resultInfos.size(); i-- > 0; ) {
			GTResuleInfo info = (GTResuleInfo) resultInfos.elementAt(i);
			if (info.getQueryId() == queryId)
				return info;
		}
		return null;
	}

	public void closeQuery(int queryId) throws DSException {
		// Walked backwards so removing an element does not skip the next one. Every info for the
		// id goes before the data service closes the query, even if closing throws.
		for (int i = resultInfos.size(); i-- > 0; ) {
			if (((GTResuleInfo) resultInfos.elementAt(i)).getQueryId() == queryId)
				resultInfos.removeElementAt(i);
		}
		dataService.closeQuery(queryId);
	}

	public JComponentFilterQuery newComponentFilterQuery() throws DSException, JRStopEngineException {
		return queryFactory.createComponentFilterQuery();
	}

	public JGroupQuery newGroupQuery() throws DSException, JRStopEngineException {
		return queryFactory.createGroupQuery();
	}

	public JIterativeQuery newIterativeQuery(CatalogKey catalogKey) throws DSException {
		return queryFactory.createIterativeQuery(catalogKey);
	}

	/** A copy of a shared raw data query under its own id, not yet sent. */
	public JRawDataQuery createLocalRawDataQuery(JRawDataQuery sharedQuery) throws DSException {
		return queryFactory.createLocalRawDataQuery(sharedQuery);
	}

	/** The raw query of a hierarchical data source, the base of its HDS queries. */
	public JQuery newHDSRawQuery() throws DSException {
		return queryFactory.createHDSRawDataQuery();
	}

	public JHDSQuery newHDSQuery(CatalogKey catalogKey) throws DSException, JRStopEngineException {
		return queryFactory.createHDSQuery(catalogKey);
	}
}
