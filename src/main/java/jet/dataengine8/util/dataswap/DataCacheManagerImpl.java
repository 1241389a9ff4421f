package jet.dataengine8.util.dataswap;

/**
 * Gives out the data caches of the data engine; each call makes a new cache of its own.
 */
public class DataCacheManagerImpl {

	private static final DataCacheManagerImpl instance = new DataCacheManagerImpl();

	public static DataCacheManagerImpl getInstance() {
		return instance;
	}

	/**
	 * Every call creates a separate temporary file. Closing the returned cache deletes that file.
	 */
	public IDataCache getDataCache() {
		return new FileDataCache();
	}
}
