package jet.dataengine.api;

/**
 * The settings a data engine is started with: the JDBC drivers configuration file, whether
 * queries run in the caller's thread, and whether cached buffers are compressed.
 */
public class DataEngineOption {
	private String jdbcDriversConfig;
	/**
	 * Both flags default to false: queries are run off the caller's thread and cached buffers are
	 * not compressed.
	 */
	private boolean singleThread = false;
	private boolean cacheZip = false;

	public String getJdbcDriversConfig() {
		return jdbcDriversConfig;
	}

	/**
	 * Null leaves the engine without a drivers configuration file.
	 */
	public void setJdbcDriversConfig(String jdbcDriversConfig) {
		this.jdbcDriversConfig = jdbcDriversConfig;
	}

	public boolean isSingleThread() {
		return singleThread;
	}

	public void setSingleThread(boolean singleThread) {
		this.singleThread = singleThread;
	}

	public boolean isCacheZip() {
		return cacheZip;
	}

	public void setCacheZip(boolean cacheZip) {
		this.cacheZip = cacheZip;
	}
}
