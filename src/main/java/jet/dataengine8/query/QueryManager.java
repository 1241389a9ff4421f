package jet.dataengine8.query;

import java.util.Hashtable;

/**
 * The queries an engine has been given, by query id. A query registers itself when it is given a
 * manager and leaves when it is closed.
 */
public class QueryManager {

	private Hashtable queries = new Hashtable();

	public void register(AQuery query) {
		// A query with the same id replaces the one registered before it.
		queries.put(Integer.valueOf(query.getQueryId()), query);
	}

	public AQuery getQuery(int queryId) {
		return (AQuery) queries.get(Integer.valueOf(queryId));
	}

	public void remove(AQuery query) {
		Integer key = Integer.valueOf(query.getQueryId());
		// Removes the entry only when this very query is registered under the id, so closing a
		// replaced query leaves its replacement registered.
		if (queries.get(key) == query)
			queries.remove(key);
	}

	public int size() {
		return queries.size();
	}

	/** Closes every query still registered. */
	public void closeAll() {
		// The values are copied first, because closing a query removes it from this table while
		// the loop runs.
		Object[] all = queries.values().toArray();
		for (int i = 0; i < all.length; i++)
			((AQuery) all[i]).close();
		queries.clear();
	}
}
