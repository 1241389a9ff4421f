package jet.dataengine.listener;

import jet.dataengine.api.DSException;

/**
 * Keeps the listeners to tell when its resources are closed.
 */
public interface JCloseResourceContainer {
	/**
	 * Adding may throw DSException, while removing declares none.
	 */
	void addCloseResourceListener(JCloseResoueceListener l) throws DSException;

	void removeCloseResourceListener(JCloseResoueceListener l);
}
