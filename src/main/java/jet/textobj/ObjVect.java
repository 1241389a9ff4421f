package jet.textobj;

import jet.util.ObjBuf;

/**
 * A list of sub objs kept in order, as the tab definitions of a paragraph format.
 */
public class ObjVect extends Obj {
	ObjBuf subObjs = new ObjBuf();

	/**
	 * Package-private, so only code in jet.textobj can make one.
	 */
	ObjVect() {
	}

	public ObjBuf getSubObjs() {
		return subObjs;
	}

	/** Adds a sub obj and returns its index. */
	public int addSubObj(Obj obj) {
		obj.setOwner(this);
		subObjs.append(obj);
		setModified();
		// The obj was appended last, so its index is the size less one.
		return subObjs.size() - 1;
	}
}
