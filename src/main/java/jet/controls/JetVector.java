/*
 * Keeps a list of texts in the inherited value field and turns it to and from a single text whose
 * elements are joined by DELIM. The two set methods replace the list and fire a property change
 * carrying the old value. The remaining list methods delegate to vector(), which first puts an
 * empty Vector in place of any value that is not a Vector.
 */
package jet.controls;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A property holding a list of texts. In its text form the elements are joined by the
 * character 7.
 */
public class JetVector extends JetProperty {
	public static final String DELIM = String.valueOf((char) 7);

	public JetVector() {
		value = new Vector();
	}

	public JetVector(JetObject owner, String name) {
		super(owner, name);
		value = new Vector();
	}

	/**
	 * Replacing a missing or foreign value here means none of the delegating methods has to check
	 * for null or cast.
	 */
	protected Vector vector() {
		if (!(value instanceof Vector))
			value = new Vector();
		return (Vector) value;
	}

	public Vector get() {
		return vector();
	}

	public void set(Vector v) {
		Object old = value;
		value = v == null ? new Vector() : v;
		firePropertyChange(old);
	}

	/**
	 * StringTokenizer skips empty tokens, so adjacent delimiters give no empty element, and a null
	 * or empty text gives an empty list.
	 */
	public void set(String s) {
		Vector v = new Vector();
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, DELIM);
			while (st.hasMoreTokens())
				v.addElement(st.nextToken());
		}
		Object old = value;
		value = v;
		firePropertyChange(old);
	}

	/**
	 * An empty list gives null rather than an empty text; toString maps that null to "". For
	 * example ["a","b"] gives "a", DELIM, "b".
	 */
	public String toUnitString() {
		Vector v = vector();
		if (v.size() == 0)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			if (i > 0)
				sb.append(DELIM);
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	public String toString() {
		String s = toUnitString();
		return s == null ? "" : s;
	}

	public String[] toStringArray() {
		Vector v = vector();
		String[] a = new String[v.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = v.elementAt(i) == null ? null : v.elementAt(i).toString();
		return a;
	}

	public int size() {
		return vector().size();
	}

	public boolean isEmpty() {
		return vector().isEmpty();
	}

	public Object elementAt(int i) {
		return vector().elementAt(i);
	}

	public Object firstElement() {
		return vector().firstElement();
	}

	public Object lastElement() {
		return vector().lastElement();
	}

	/**
	 * These mutators change the list in place and fire no property change; only the set methods
	 * notify listeners.
	 */
	public boolean add(Object o) {
		return vector().add(o);
	}

	public void addElement(Object o) {
		vector().addElement(o);
	}

	public boolean addAll(Collection c) {
		return vector().addAll(c);
	}

	public void insertElementAt(Object o, int i) {
		vector().insertElementAt(o, i);
	}

	public boolean contains(Object o) {
		return vector().contains(o);
	}

	public int indexOf(Object o) {
		return vector().indexOf(o);
	}

	public boolean removeElement(Object o) {
		return vector().removeElement(o);
	}

	public boolean remove(Object o) {
		return vector().remove(o);
	}

	public Object remove(int i) {
		return vector().remove(i);
	}

	public void removeElementAt(int i) {
		vector().removeElementAt(i);
	}

	public void clear() {
		vector().clear();
	}

	public Enumeration elements() {
		return vector().elements();
	}

	public Iterator iterator() {
		return vector().iterator();
	}

	public Object[] toArray() {
		return vector().toArray();
	}

	/**
	 * The copy gets its own Vector so adding to one list does not change the other; the elements
	 * themselves are still shared.
	 */
	public Object clone() {
		JetVector p = (JetVector) super.clone();
		p.value = vector().clone();
		return p;
	}
}
