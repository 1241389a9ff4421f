package jet.dataservice.impl;

import java.util.Hashtable;

import jet.dataengine8.query.AQuery;
import jet.dataengine8.query.ARawDataQuery;
import jet.dataservice.api.ShareInfo;

/**
 * Gives queries their ids, and keeps the shared base queries: raw data queries of the same
 * business view, report, session and user (and data source) run on one base query, which is
 * closed when the last query using it is closed.
 */
public class QueryKeyManager {

	private int nextId = 1;

	// share key -> Integer base query id
	private Hashtable keys = new Hashtable();

	// Integer base query id -> int[1] reference count
	private Hashtable referCounts = new Hashtable();

	// Integer base query id -> share key
	private Hashtable keyOfIds = new Hashtable();

	/** Gives the query a new id, and returns it. */
	public synchronized int getQueryId(AQuery query) {
		int id = nextId++;
		query.setQueryId(id);
		return id;
	}

	/**
	 * Registers the query as the base query of the share information and returns true; when a
	 * base query is registered for the same information already, the query takes its id, the
	 * base query gets one more reference, and false is returned.
	 */
	public synchronized boolean getRawDataQueryId(ShareInfo info, AQuery query) {
		String key = shareKey(info, query);
		Integer baseId = (Integer) keys.get(key);
		if (baseId != null) {
			query.setQueryId(baseId.intValue());
			((int[]) referCounts.get(baseId))[0]++;
			return false;
		}
		Integer id = Integer.valueOf(query.getQueryId());
		keys.put(key, id);
		keyOfIds.put(id, key);
		referCounts.put(id, new int[] { 1 });
		return true;
	}

	/**
	 * Drops a reference to the base query with the id. Returns true while other queries still use
	 * it, so it must stay open; false when it is no shared base query or its last reference is
	 * gone, and it is to be closed.
	 */
	public synchronized boolean reduceReferCount(int queryId, boolean ignoreExpire) {
		Integer id = Integer.valueOf(queryId);
		int[] count = (int[]) referCounts.get(id);
		if (count == null)
			return false;
		if (--count[0] > 0)
			return true;
		referCounts.remove(id);
		Object key = keyOfIds.remove(id);
		if (key != null)
			keys.remove(key);
		return false;
	}

	public synchronized void close() {
		keys.clear();
		referCounts.clear();
		keyOfIds.clear();
	}

	private static String shareKey(ShareInfo info, AQuery query) {
		StringBuffer sb = new StringBuffer();
		sb.append(info.getBV()).append('\u0000').append(info.getReport()).append('\u0000').append(info.getSession())
				.append('\u0000').append(info.getUser());
		if (query instanceof ARawDataQuery) {
			ARawDataQuery raw = (ARawDataQuery) query;
			sb.append('\u0000').append(raw.getCatalogID()).append('\u0000').append(raw.getDataSourceName())
					.append('\u0000').append(raw.getQueryName());
		}
		return sb.toString();
	}
}
