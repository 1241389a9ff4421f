package jet.dataengine.listener;

/**
 * Keeps the listeners told of the end of a query.
 */
public interface JListenerContainer {
	/**
	 * A listener gets exactly one of complete, error or cancel per call made on it.
	 */
	void addListener(JQueryListener listener);

	void removeListener(JQueryListener listener);
}
