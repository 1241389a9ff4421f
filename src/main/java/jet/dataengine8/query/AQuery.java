package jet.dataengine8.query;

import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;

/**
 * A query of the data engine with the id the data service gave it. Giving it a manager registers
 * it with the engine; closing it removes it.
 */
public abstract class AQuery implements JQuery {

	/**
	 * Stays -1 until the data service gives an id.
	 */
	private int queryId = -1;

	private QueryManager manager;

	private boolean closed = false;

	private boolean cancelled = false;

	// the engines running the query, told when it is cancelled
	private Vector cancelListeners = new Vector();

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
		this.cancelled = false;
		// The copy gets a new vector; a shared one would let listeners added to the copy be told
		// when the original is cancelled.
		this.cancelListeners = new Vector();
	}

	public boolean isClosed() {
		return closed;
	}

	/** Leaves the manager; closing twice does nothing. */
	public void close() {
		if (closed)
			return;
		closed = true;
		// A query that never got a manager is only marked closed.
		if (manager != null)
			manager.remove(this);
	}

	public void addCancelListener(JCancelListener listener) {
		// A listener is kept once; adding it again does nothing.
		if (!cancelListeners.contains(listener))
			cancelListeners.addElement(listener);
	}

	public void removeCancelListener(JCancelListener listener) {
		cancelListeners.removeElement(listener);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Marks the query cancelled and tells the engines running it; the query stays open. */
	public void cancel(CancelEvent e) throws DSException {
		cancelled = true;
		// The listeners are copied first, so one may remove itself or others while being told
		// without disturbing the loop.
		Object[] listeners = cancelListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((JCancelListener) listeners[i]).cancel(e);
	}

	public String toString() {
		return getClass().getName() + "[" + queryId + "]";
	}
}
