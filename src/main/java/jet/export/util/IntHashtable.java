package jet.export.util;

import java.util.HashMap;

/**
 * A map from int keys to int values; a missing key reads as 0.
 */
public class IntHashtable {
	/**
	 * Keys and values are boxed, so equal ints match whatever Integer instance holds them.
	 */
	private HashMap map = new HashMap();

	public int put(int key, int value) {
		Integer old = (Integer) map.put(new Integer(key), new Integer(value));
		return old == null ? 0 : old.intValue();
	}

	/**
	 * A stored 0 and a missing key both read as 0; use containsKey to tell them apart.
	 */
	public int get(int key) {
		Integer value = (Integer) map.get(new Integer(key));
		return value == null ? 0 : value.intValue();
	}

	public boolean containsKey(int key) {
		return map.containsKey(new Integer(key));
	}

	public int remove(int key) {
		Integer old = (Integer) map.remove(new Integer(key));
		return old == null ? 0 : old.intValue();
	}
}
