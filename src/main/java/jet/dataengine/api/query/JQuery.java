package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;

/**
 * A request to the data service, identified by its id while it is open.
 */
public interface JQuery {
	/**
	 * Valid only while the query is open, since the id names it to the data service.
	 */
	int getQueryId() throws DSException;

	/** Stops the running of the query; it stays open until it is closed. */
	void cancel(CancelEvent e) throws DSException;
}
