/*
 * Wraps a Hashtable whose keys are Integer objects boxed from the int arguments, so callers pass
 * and get plain ints. keys() sorts a snapshot of the keys, and elements() looks the values up in
 * that sorted order.
 */
package jet.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A table of values by int key; keys() lists the keys in ascending order. */
public class IntKeyHashtable implements Cloneable {
	private Hashtable table;

	public IntKeyHashtable() {
		table = new Hashtable();
	}

	public IntKeyHashtable(int capacity) {
		table = new Hashtable(capacity);
	}

	public Object put(int key, Object value) {
		// Integer compares by value, so a new Integer built for get, remove or containsKey finds
		// the entry this put stored.
		return table.put(new Integer(key), value);
	}

	public Object get(int key) {
		return table.get(new Integer(key));
	}

	public Object remove(int key) {
		return table.remove(new Integer(key));
	}

	public boolean containsKey(int key) {
		return table.containsKey(new Integer(key));
	}

	public boolean contains(Object value) {
		return table.contains(value);
	}

	public int size() {
		return table.size();
	}

	public boolean isEmpty() {
		return table.isEmpty();
	}

	public void clear() {
		table.clear();
	}

	public void putAll(IntKeyHashtable t) {
		table.putAll(t.table);
	}

	/** @return the keys in ascending order */
	public IntVector keys() {
		// the array is sized to the table, and only the first n slots are sorted; keys 7, 2, 5
		// come out as 2, 5, 7.
		int[] a = new int[table.size()];
		int n = 0;
		for (Enumeration e = table.keys(); e.hasMoreElements();)
			a[n++] = ((Integer) e.nextElement()).intValue();
		java.util.Arrays.sort(a, 0, n);
		IntVector v = new IntVector(n);
		for (int i = 0; i < n; i++)
			v.addElement(a[i]);
		return v;
	}

	/** @return the values in the ascending order of their keys */
	public Vector elements() {
		IntVector keys = keys();
		Vector v = new Vector(keys.size());
		for (int i = 0; i < keys.size(); i++)
			v.addElement(get(keys.elementAt(i)));
		return v;
	}

	public Object clone() {
		IntKeyHashtable t = new IntKeyHashtable();
		// Hashtable.clone is shallow: the copy gets its own entries, so a put on it does not show
		// here, but both share the value objects.
		t.table = (Hashtable) table.clone();
		return t;
	}

	public String toString() {
		return table.toString();
	}
}
