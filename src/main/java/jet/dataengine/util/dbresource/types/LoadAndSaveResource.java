package jet.dataengine.util.dbresource.types;

import jet.dataengine.api.DSException;

/**
 * Reads and writes the resource file of a database version to and from a cache.
 */
abstract class LoadAndSaveResource {
	/**
	 * Set by setCache or by a subclass; null until then.
	 */
	protected DBResourceCache cache;

	abstract DBResourceCache loadResource(String filename) throws DSException;

	abstract void saveResource(String filename) throws DSException;

	DBResourceCache getCache() {
		return cache;
	}

	void setCache(DBResourceCache cache) {
		this.cache = cache;
	}
}
