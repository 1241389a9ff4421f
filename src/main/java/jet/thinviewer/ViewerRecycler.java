package jet.thinviewer;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the viewer components of a page that is no longer shown, by class, so that the next page
 * reuses them instead of making new ones. A recycled component is taken out of its parent; its
 * own children are recycled before it.
 */
public class ViewerRecycler {
	/** The most components kept for one class. */
	private static final int MAX_PER_CLASS = 200;

	private static Hashtable pools = new Hashtable();

	public static synchronized void recycleObject(Component c) {
		if (c == null)
			return;
		if (c instanceof Container) {
			Container box = (Container) c;
			// Counts down because removing a child from its parent shifts the later indexes.
			for (int i = box.getComponentCount() - 1; i >= 0; i--)
				recycleObject(box.getComponent(i));
		}
		Container parent = c.getParent();
		// Detached so the component can be added to another page.
		if (parent != null)
			parent.remove(c);
		// Keyed by the exact runtime class, so asking for a superclass never finds a subclass.
		Vector pool = (Vector) pools.get(c.getClass());
		if (pool == null) {
			pool = new Vector();
			pools.put(c.getClass(), pool);
		}
		// A component recycled twice is kept once, so getObject never hands it out twice. Beyond
		// 200 of a class, the rest are dropped.
		if (pool.size() < MAX_PER_CLASS && !pool.contains(c))
			pool.addElement(c);
	}

	/** A recycled component of exactly the class, null when there is none. */
	public static synchronized Component getObject(Class type) {
		Vector pool = (Vector) pools.get(type);
		if (pool == null || pool.isEmpty())
			return null;
		// Last in, first out.
		Component c = (Component) pool.lastElement();
		pool.removeElementAt(pool.size() - 1);
		return c;
	}

	/** Drops every kept component. */
	public static synchronized void clear() {
		pools.clear();
	}
}
