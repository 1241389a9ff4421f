package jet.dataengine.listener;

import java.util.EventListener;

import jet.dataengine.api.DSException;

/**
 * Told when a running query or task is cancelled.
 */
public interface JCancelListener extends EventListener {
	/**
	 * Implementations may throw DSException, so callers must handle it.
	 */
	void cancel(CancelEvent e) throws DSException;
}
