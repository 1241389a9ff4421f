package jet.textobj;

import java.util.Vector;

import jet.util.CharBuf;

/**
 * A copy of marked text, kept to be pasted: its leaves (runs and keywords) in order. A paragraph
 * mark carries the paragraph format it ends.
 */
public class CharBlock {
	Vector leaves = new Vector();
	// the paragraph format of each paragraph mark of leaves, by the mark
	Vector parFmts = new Vector();
	/** The crack after the text last pasted. */
	public Crack pasteEnd;

	public CharBlock() {
	}

	/** Copies the marked text of the selection. */
	public void copyFrom(CharSelection cs) {
		leaves.removeAllElements();
		parFmts.removeAllElements();
		if (!cs.isMarked())
			return;
		CharPoint first = cs.start.getRightCharPointSafe();
		CharPoint last = cs.end.getLeftCharPointSafe();
		// Walks the text leaves from the first marked character to the last, both included; to is
		// last.objPos + 1 for that reason.
		for (Obj o = first.obj; o != null; o = Crack.nextTextLeaf(o)) {
			int from = o == first.obj ? first.objPos : 0;
			int to = o == last.obj ? last.objPos + 1 : o.getTextSize();
			Obj copy;
			// A run cut by either end becomes a new run of just the marked characters, in its
			// chrfmt. Whole leaves are deep cloned.
			if (o instanceof ChrObj && (from > 0 || to < o.getTextSize()))
				copy = ChrObj.newChrObj(o.getObjValue("chrfmt"),
						new CharBuf(o.getText().toString().substring(from, to)));
			else
				copy = o.deepClone();
			leaves.addElement(copy);
			// parFmts stays as long as leaves, holding null for leaves that are not paragraph
			// marks, so pasteAt can index both by i.
			parFmts.addElement(Obj.isPar(o) ? ((ParObj) o.getOwner()).getObjValue("parfmt").deepClone() : null);
			if (o == last.obj)
				break;
		}
	}

	public boolean isEmpty() {
		return leaves.isEmpty();
	}

	/**
	 * Pastes a copy of the text at the crack; a paragraph mark pasted splits the paragraph. pasteEnd
	 * is then the crack after the pasted text.
	 */
	public void pasteAt(Crack c) {
		CharPoint cp = c.getRightCharPointSafe();
		if (cp == null || leaves.isEmpty())
			return;
		// A run is split at the point, so the paste goes between its halves. before is the leaf
		// the pasted leaves are inserted in front of.
		Obj before = cp.objPos > 0 && cp.obj instanceof ChrObj ? ((ChrObj) cp.obj).split(cp.objPos) : cp.obj;
		ParObj par = (ParObj) before.getOwner();
		for (int i = 0; i < leaves.size(); i++) {
			// Each leaf is cloned again on every paste, so one block can be pasted many times.
			Obj leaf = ((Obj) leaves.elementAt(i)).deepClone();
			par.insert(leaf, before);
			if (Obj.isPar(leaf)) {
				// the leaves from before on go to a new paragraph after this one; this paragraph
				// takes the pasted format
				ParObj next = (ParObj) ObjTmpl.makeInst("par");
				par.getObjValue("parfmt").copyPropsTo(next.getObjValue("parfmt"));
				((Obj) parFmts.elementAt(i)).copyPropsTo(par.getObjValue("parfmt"));
				// Moves everything from before to the end of the paragraph. The next link is read
				// before remove unlinks d.
				for (DblLinkable d = before; d != null; ) {
					DblLinkable dn = d.getNext();
					par.remove(d);
					next.add(d);
					d = dn;
				}
				((DLLBuf) par.getOwner()).append(next, par);
				par = next;
			}
		}
		// The end of the paste is the head of the leaf the text was inserted in front of.
		pasteEnd = new Crack(before, 0, c.holder);
	}
}
