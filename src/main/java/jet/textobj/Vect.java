package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import jet.util.CharBuf;

/**
 * A table of sub objs of one template, addressed by index (the color table, the font table).
 */
public class Vect extends Obj {
	Vector subObjs = new Vector();
	String subObjName;

	Vect() {
	}

	public final String getSubObjName() {
		return subObjName;
	}

	public final Vector getSubObjs() {
		return subObjs;
	}

	/** The sub obj at the index, or null. */
	public final Obj getSubProp(int id) {
		return id < 0 || id >= subObjs.size() ? null : (Obj) subObjs.elementAt(id);
	}

	public final int size() {
		return subObjs.size();
	}

	/** Adds a sub obj and returns its index. */
	public int addSubObj(Obj obj) {
		obj.setOwner(this);
		subObjs.addElement(obj);
		setModified();
		// The index is the last position, which getSubProp reads back.
		return subObjs.size() - 1;
	}

	public void copyPropsTo(Obj x) {
		super.copyPropsTo(x);
		// Sub objs are copied only into an empty table, so copying onto a filled table does not
		// add a second set. Each copy is deep cloned and owned by the target table.
		if (x instanceof Vect && ((Vect) x).subObjs.isEmpty()) {
			for (int i = 0; i < subObjs.size(); i++)
				((Vect) x).addSubObj(((Obj) subObjs.elementAt(i)).deepClone());
		}
	}

	/**
	 * A table has no text of its own; its entries are written only by toRTF.
	 */
	public CharBuf getText() {
		return new CharBuf();
	}

	/** Written as a group: the keyword of the table, then each sub obj. */
	public void toRTF(DataOutputStream out) throws IOException {
		// The space ends the control word, so the output of the first sub obj is not read as part
		// of it.
		out.writeBytes("{\\" + getMappingName() + " ");
		writeProps(out);
		for (int i = 0; i < subObjs.size(); i++)
			((Obj) subObjs.elementAt(i)).toRTF(out);
		out.write('}');
	}
}
