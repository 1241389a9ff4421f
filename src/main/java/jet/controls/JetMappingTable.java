package jet.controls;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A property mapping keys to lists of texts. In the text form each entry is the key and its
 * texts separated by the character 2, the entries separated by the character 1.
 */
public class JetMappingTable extends JetProperty {
	private static final String ENTRY_DELIM = String.valueOf((char) 1);
	private static final char ITEM_DELIM = (char) 2;

	public JetMappingTable() {
		value = new Hashtable();
	}

	public JetMappingTable(JetObject owner, String name) {
		super(owner, name);
		value = new Hashtable();
	}

	public Hashtable getMappingHash() {
		if (!(value instanceof Hashtable))
			value = new Hashtable();
		return (Hashtable) value;
	}

	/** replaces the whole mapping by the entries of the map */
	public void setMappingHash(java.util.Map mapping) {
		Hashtable t = new Hashtable();
		if (mapping != null)
			t.putAll(mapping);
		value = t;
	}

	public void addMapping(String key, List texts) {
		// Any other List is copied into a Vector, so every value in the table is a Vector.
		getMappingHash().put(key, texts instanceof Vector ? texts : new Vector(texts));
	}

	public void clearMapping() {
		getMappingHash().clear();
	}

	public void set(String s) {
		Hashtable t = new Hashtable();
		if (s != null) {
			// StringTokenizer skips empty tokens, so delimiters in a row give no entry with an
			// empty key.
			StringTokenizer entries = new StringTokenizer(s, ENTRY_DELIM);
			while (entries.hasMoreTokens()) {
				String entry = entries.nextToken();
				Vector items = new Vector();
				int start = 0, end;
				// indexOf is used rather than a tokenizer, so empty texts between item delimiters
				// are kept.
				while ((end = entry.indexOf(ITEM_DELIM, start)) >= 0) {
					items.addElement(entry.substring(start, end));
					start = end + 1;
				}
				items.addElement(entry.substring(start));
				// The first part is the key. For k, a, an empty text and b joined by the character
				// 2, the key is k and the texts are a, "" and b. A later entry with the same key
				// replaces an earlier one.
				String key = (String) items.remove(0);
				t.put(key, items);
			}
		}
		value = t;
	}

	public String toUnitString() {
		Hashtable t = getMappingHash();
		// An empty table has no text form and saves as null; toString gives an empty text instead.
		if (t.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		// Hashtable order is not fixed, so the order of entries in the text can differ between
		// saves.
		for (Enumeration keys = t.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			if (sb.length() > 0)
				sb.append(ENTRY_DELIM);
			sb.append(key);
			List items = (List) t.get(key);
			for (int i = 0; i < items.size(); i++)
				sb.append(ITEM_DELIM).append(items.get(i) == null ? "" : items.get(i));
		}
		return sb.toString();
	}

	public String toString() {
		String s = toUnitString();
		return s == null ? "" : s;
	}

	/** @return one text an entry: the key and its texts separated by the character 2 */
	public Vector getItemsVector() {
		Hashtable t = getMappingHash();
		Vector v = new Vector();
		for (Enumeration keys = t.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			StringBuffer sb = new StringBuffer().append(key);
			List items = (List) t.get(key);
			for (int i = 0; i < items.size(); i++)
				sb.append(ITEM_DELIM).append(items.get(i) == null ? "" : items.get(i));
			v.addElement(sb.toString());
		}
		return v;
	}
}
