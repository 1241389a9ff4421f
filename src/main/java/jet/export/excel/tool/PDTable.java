package jet.export.excel.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The distinct spans met, each kept once in the order first met, so one PD object stands for
 * every equal span.
 */
public class PDTable {
	private List list;
	private Map map;

	public PDTable(int capacity) {
		list = new ArrayList(capacity);
		// The map is twice the list's capacity, so the default load factor of 0.75 is not reached
		// before capacity spans are held.
		map = new HashMap(capacity * 2);
	}

	/** adds the span when it is new */
	public void put(int point, int dimension) {
		getPD(point, dimension);
	}

	/** @return the span kept for the point and dimension, added when new */
	public PD getPD(int point, int dimension) {
		PD key = new PD(point, dimension);
		PD pd = (PD) map.get(key);
		if (pd == null) {
			// The new key is both key and value, so every later equal lookup returns this one
			// object.
			map.put(key, key);
			list.add(key);
			pd = key;
		}
		return pd;
	}

	public PD get(int i) {
		return (PD) list.get(i);
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		// The list and the map are cleared together so that they stay in step.
		list.clear();
		map.clear();
	}
}
