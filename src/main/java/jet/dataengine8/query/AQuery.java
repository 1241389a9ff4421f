package jet.dataengine8.query;

import jet.dataengine.api.query.JQuery;

/**
 * A query of the data engine with the id the data service gave it. Giving it a manager registers
 * it with the engine; closing it removes it.
 */
public abstract class AQuery implements JQuery {

	private int queryId = -1;

	private QueryManager manager;

	private boolean closed = false;

	public int getQueryId() {
		return queryId;
	}

	public void setQueryId(int queryId) {
		this.queryId = queryId;
	}

	public QueryManager getManager() {
		return manager;
	}

	public void setManager(QueryManager manager) {
		this.manager = manager;
		if (manager != null)
			manager.register(this);
	}

	/** Forgets the manager and the closed state, for a copy that is to be given its own. */
	protected void resetManager() {
		this.manager = null;
		this.closed = false;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Leaves the manager; closing twice does nothing. */
	public void close() {
		if (closed)
			return;
		closed = true;
		if (manager != null)
			manager.remove(this);
	}

	public String toString() {
		return getClass().getName() + "[" + queryId + "]";
	}
}
