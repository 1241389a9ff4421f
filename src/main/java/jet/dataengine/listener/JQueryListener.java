package jet.dataengine.listener;

import java.util.EventListener;

/**
 * Told how a query ended: completed, failed or cancelled.
 */
public interface JQueryListener extends EventListener {
	void complete(QueryEvent e);

	/**
	 * The cause is in the event's getError, which may be null.
	 */
	void error(QueryEvent e);

	void cancel(QueryEvent e);
}
