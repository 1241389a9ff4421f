package jet.datastream.chartConditionFC.cache;

import java.util.Hashtable;

/**
 * The control objects of the conditional fills of one chart template, by key
 * (the instance name of the fill's settings).
 */
public class CacheChartInfo {

	private Hashtable conditionInfos = new Hashtable();

	/**
	 * A null key gives null instead of the exception Hashtable throws for it.
	 */
	public CacheShowValue_ConditionInfo getConditionInfo(String key) {
		return key == null ? null : (CacheShowValue_ConditionInfo) conditionInfos.get(key);
	}

	/**
	 * A Hashtable takes no null key or value, so either throws; the same key replaces the earlier
	 * info.
	 */
	public void addShowValue_ConditionInfo(String key, CacheShowValue_ConditionInfo info) {
		conditionInfos.put(key, info);
	}

	public void clear() {
		conditionInfos.clear();
	}
}
