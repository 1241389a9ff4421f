package jet.dataengine.listener;

import java.util.EventListener;

import jet.dataengine.api.DSException;

/**
 * Told to release its resources (result sets, files) when their owner is closed.
 */
public interface JCloseResoueceListener extends EventListener {
	/**
	 * Implementations may throw DSException, so callers must handle it.
	 */
	void closeResource() throws DSException;
}
