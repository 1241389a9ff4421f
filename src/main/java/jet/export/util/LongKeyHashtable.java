package jet.export.util;

import java.util.HashMap;

/**
 * A map from long keys (pairs of coordinates packed into one long) to objects.
 */
public class LongKeyHashtable {
	/**
	 * Keys are boxed as Long, so equal packed values find the same entry.
	 */
	private HashMap map = new HashMap();

	public Object put(long key, Object value) {
		return map.put(new Long(key), value);
	}

	public Object get(long key) {
		return map.get(new Long(key));
	}
}
