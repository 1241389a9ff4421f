/*
 * Keeps a list whose elements are either a stored name or a resolved JetObject. set parses a text
 * of names and drops the earlier references. setReference later swaps each name for the object the
 * owner's naming table gives. get runs setReference first, so names resolve when the value is
 * read. toUnitString writes resolved objects back by instance name and unresolved names as stored.
 */
package jet.controls;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A property referring to several objects of the same tree, kept by name until setReference()
 * resolves the names. The text form joins the names with the character 7.
 */
public class JetReferences extends JetProperty {
	private static final String DELIM = String.valueOf((char) 7);
	/**
	 * Each resolved element has the owner registered as its referencer; set and removeReference
	 * undo that registration.
	 */
	private Vector refs = new Vector();

	public JetReferences() {
	}

	public JetReferences(JetObject owner, String name) {
		super(owner, name);
	}

	/** replaces the names still stored by the objects they name */
	public void setReference() {
		// Without an owner there is no naming table to ask, so the names stay as they are.
		if (owner == null)
			return;
		for (int i = 0; i < refs.size(); i++) {
			Object o = refs.elementAt(i);
			if (o instanceof String) {
				JetObject obj = owner.nameToObject((String) o);
				// A name that does not resolve stays a String and is tried again on the next call.
				if (obj != null) {
					refs.setElementAt(obj, i);
					obj.addReferencer(owner);
				}
			}
		}
	}

	/** @return the referred objects that are resolved */
	public JetObject[] get() {
		setReference();
		Vector v = new Vector();
		// Unresolved names are skipped, so the array can be shorter than getLength.
		for (int i = 0; i < refs.size(); i++)
			if (refs.elementAt(i) instanceof JetObject)
				v.addElement(refs.elementAt(i));
		JetObject[] a = new JetObject[v.size()];
		v.copyInto(a);
		return a;
	}

	public Object getObject() {
		if (isChangeByOther())
			return getChangeByObject();
		return get();
	}

	public int getLength() {
		return refs.size();
	}

	public String[] getRefNames() {
		String[] a = new String[refs.size()];
		for (int i = 0; i < a.length; i++) {
			Object o = refs.elementAt(i);
			a[i] = o instanceof JetObject ? ((JetObject) o).getInstName() : (String) o;
		}
		return a;
	}

	public void addReference(JetObject obj) {
		// A duplicate is ignored, so the owner is registered with the object only once.
		if (!refs.contains(obj)) {
			refs.addElement(obj);
			if (owner != null)
				obj.addReferencer(owner);
		}
	}

	public void removeReference(JetObject obj) {
		if (refs.removeElement(obj) && owner != null)
			obj.removeReferencer(owner);
	}

	/** the names joined by the character 7; null removes all references */
	public void set(String names) {
		for (int i = 0; i < refs.size(); i++)
			if (refs.elementAt(i) instanceof JetObject && owner != null)
				((JetObject) refs.elementAt(i)).removeReferencer(owner);
		refs = new Vector();
		if (names != null) {
			StringTokenizer st = new StringTokenizer(names, DELIM);
			while (st.hasMoreTokens()) {
				// The tokenizer skips empty tokens, and blank ones are dropped after trimming:
				// "a", (char) 7, " ", (char) 7, "b" gives [a, b].
				String n = st.nextToken().trim();
				if (n.length() > 0)
					refs.addElement(n);
			}
		}
	}

	public void setObject(Object o) {
		if (o instanceof JetObject[]) {
			set((String) null);
			JetObject[] a = (JetObject[]) o;
			for (int i = 0; i < a.length; i++)
				addReference(a[i]);
		} else
			set(o == null ? null : o.toString());
	}

	public String toUnitString() {
		if (refs.size() == 0)
			return null;
		String[] names = getRefNames();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append(DELIM);
			sb.append(names[i]);
		}
		return sb.toString();
	}

	public String toString() {
		String s = toUnitString();
		return s == null ? "" : s;
	}

	public boolean isNull() {
		return refs.size() == 0;
	}
}
