package jet.dataservice.api;

import com.mirevo.api.crd.CRDManager;

/**
 * The settings a data service is made with. The temporary path is required; the rest have
 * defaults: several threads, no zipped cache, normal thread priority, a ten minute time out and
 * the engine's own sort memory.
 */
public class DataServiceConfig {

	private String jdbcDriversConfig;

	private String temporaryPath;

	private CRDManager crdManager;

	private boolean singleThread = false;

	/**
	 * cacheZip, threadPriority, timeOut and sortMem have no setters, so they keep these defaults
	 * for the life of the object.
	 */
	private boolean cacheZip = false;

	private int threadPriority = Thread.NORM_PRIORITY;

	/**
	 * 10 * 60 * 1000 = 600000 milliseconds, which is ten minutes.
	 */
	private int timeOut = 10 * 60 * 1000;

	/**
	 * -1 leaves the sort memory to the engine.
	 */
	private int sortMem = -1;

	/**
	 * @param jdbcDriversConfig the path of the JDBC drivers configuration file, or null
	 * @param temporaryPath the folder for the cache files
	 * @param crdManager the manager of cached result data, or null
	 */
	public DataServiceConfig(String jdbcDriversConfig, String temporaryPath, CRDManager crdManager) {
		this.jdbcDriversConfig = jdbcDriversConfig;
		// Stored as given; a null path is not rejected here.
		this.temporaryPath = temporaryPath;
		this.crdManager = crdManager;
	}

	public String getJdbcDriversCofig() {
		return jdbcDriversConfig;
	}

	public String getTemporaryPath() {
		return temporaryPath;
	}

	public CRDManager getCRDManager() {
		return crdManager;
	}

	public boolean isSingleThread() {
		return singleThread;
	}

	/** Whether the queries run in the caller's thread, as the report engine that uses the service does. */
	public void setSingleThread(boolean singleThread) {
		this.singleThread = singleThread;
	}

	public boolean isCacheZip() {
		return cacheZip;
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	/** Milliseconds. */
	public int getTimeOut() {
		return timeOut;
	}

	public int getSortMem() {
		return sortMem;
	}
}
