package jet.dataengine.listener;

/**
 * Keeps the listeners to tell when its resources are closed.
 */
public interface JCloseResourceContainer {
	void addCloseResourceListener(JCloseResoueceListener l);

	void removeCloseResourceListener(JCloseResoueceListener l);
}
