package jet.report.ole;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.report.JRObjectTemplate;

/**
 * An embedded object of a report (an applet or an ActiveX control): its class id, its code and
 * archive, and any number of extra parameters. The extra parameters are the string properties
 * added to it beyond its own, in name order. Its children are not duplicated with it.
 */
public class JetRptOLEObject extends JRObjectTemplate implements JetContainable {

	public static final int OLE_TYPE = 1048578;

	public JetString classid;
	public JetString code;
	public JetString archive;

	Vector children = new Vector();

	public JetRptOLEObject() {
		classid = new JetString(this, "ClassID", "");
		code = new JetString(this, "Code", "");
		archive = new JetString(this, "Archive", "");
		setObjectType(OLE_TYPE);
	}

	public String getInstancePrefix() {
		return "OLEObject";
	}

	/**
	 * Shared by every instance. It is built once: the inherited entries come first, then ClassID,
	 * Code and Archive.
	 */
	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap() {
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				// Checked again inside the lock, since another thread may have built the map while
				// this one waited.
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					// For example, with 10 inherited entries ClassID gets 10, Code 11 and Archive
					// 12.
					int i = superMap.size();
					map.put("ClassID", new Integer(i++));
					map.put("Code", new Integer(i++));
					map.put("Archive", new Integer(i++));
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}

	/** The extra parameters: the string properties not indexed by this class, by name. */
	private Vector getExtraParams() {
		Vector names = new Vector();
		if (properties != null) {
			for (Enumeration e = properties.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				// Only string properties whose names are not in the indexed map count. This leaves
				// out ClassID, Code, Archive and the inherited properties.
				if (properties.get(name) instanceof JetString && !isInIndecialMap(name))
					names.addElement(name);
			}
		}
		// The property keys come in no set order, so they are sorted to make an index pick the
		// same parameter on every call. For example, "Width" and "Height" give Height at 0 and
		// Width at 1.
		Collections.sort(names);
		return names;
	}

	public int getExtraParamSize() {
		// The list is built again on every call.
		return getExtraParams().size();
	}

	public JetString getExtraParamToJetString(int index) {
		// The index must be from 0 to getExtraParamSize() - 1; otherwise Vector.elementAt throws
		// ArrayIndexOutOfBoundsException.
		return (JetString) properties.get(getExtraParams().elementAt(index));
	}

	public JetObject add(JetObject child) {
		if (!children.contains(child)) {
			JetContainable parent = child.getParent();
			if (parent != null)
				parent.remove(child);
			children.addElement(child);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		if (children.contains(child)) {
			child.beforeRemoved();
			child.setParent(null);
			children.removeElement(child);
			return child;
		}
		return null;
	}

	public void broadcast(JetObject root, int type) {
	}

	public Vector getChildren() {
		return children;
	}
}
