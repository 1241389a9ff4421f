package jet.dataengine.api;

import jet.dataengine8.core.DataEngineImpl;

/**
 * Makes data engines, started with the default option.
 */
public class DataEngineFactory {

	/**
	 * Only the static factory method is used; no instances are made.
	 */
	private DataEngineFactory() {
	}

	/**
	 * Each call gives a new engine with a default option: queries on worker threads and
	 * uncompressed cache buffers.
	 */
	public static DataEngineImpl createDataEngine() {
		return new DataEngineImpl(new DataEngineOption());
	}
}
