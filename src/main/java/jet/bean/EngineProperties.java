package jet.bean;

/**
 * The product settings an engine hands on to the engines it makes for linked and detail
 * reports: the UID and key of the engine product, the caller id, the JDBC drivers
 * configuration and whether cached results are zipped.
 */
public class EngineProperties {

	private String uid;
	private String key;
	private String callerId;
	private String jdbcDriversCfg;
	private boolean cacheZip;

	/**
	 * Values are held as given, with no checks; any of the strings may be null.
	 */
	public EngineProperties(String uid, String key, String callerId, String jdbcDriversCfg, boolean cacheZip) {
		this.uid = uid;
		this.key = key;
		this.callerId = callerId;
		this.jdbcDriversCfg = jdbcDriversCfg;
		this.cacheZip = cacheZip;
	}

	public String getUID() {
		return uid;
	}

	public String getKey() {
		return key;
	}

	public String getCallerId() {
		return callerId;
	}

	public String getJdbcDriversCfg() {
		return jdbcDriversCfg;
	}

	public boolean isCacheZip() {
		return cacheZip;
	}
}
