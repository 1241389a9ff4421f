package jet.datastream.chartConditionFC.cache;

/**
 * The control object (the fill items, or the expanded condition) of a
 * conditional show value fill, kept under its key for the time of an export.
 */
public class CacheShowValue_ConditionInfo {

	private String key;

	/**
	 * Null until set; it holds the fill items or the expanded condition, depending on the fill.
	 */
	private Object controlObj;

	public CacheShowValue_ConditionInfo(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Object getControlObj() {
		return controlObj;
	}

	public void setControlObj(Object controlObj) {
		this.controlObj = controlObj;
	}
}
