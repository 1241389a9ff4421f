package jet.textobj;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * The marked text of a text obj: from the crack start to the crack end, start coming first in the
 * text. The selection begins at an anchor and is updated to the caret as it moves.
 */
public class CharSelection {
	TextobjHolder holder;
	public Crack start, end;
	Crack anchor;
	/** Set when the selection was made by going to a field. */
	public boolean fromField;
	// the rectangles of the marked text on the page
	Vector rects = new Vector();

	public CharSelection(TextobjHolder holder) {
		this.holder = holder;
		start = new Crack(holder);
		end = new Crack(holder);
		anchor = new Crack(holder);
	}

	/** Starts a selection at the crack, with nothing marked. */
	public void begin(Crack c) {
		anchor = new Crack(c);
		start = new Crack(c);
		end = new Crack(c);
		fromField = false;
		rects.removeAllElements();
	}

	/**
	 * Moves the free end of the selection to the crack.
	 * @param relocate true to find the marked rectangles on the page at once
	 */
	public void update(Crack c, boolean relocate) {
		// start and end are ordered on whichever side of the anchor the crack lies; the anchor
		// itself never moves here.
		if (before(c, anchor)) {
			start = new Crack(c);
			end = new Crack(anchor);
		} else {
			start = new Crack(anchor);
			end = new Crack(c);
		}
		if (relocate)
			relocate();
	}

	public void cancel() {
		// Collapses the selection at its end, which becomes the new anchor.
		begin(end);
	}

	public boolean isMarked() {
		return start.obj != null && end.obj != null && !start.equals(end);
	}

	public Crack getStartCrack() {
		return new Crack(start);
	}

	public Crack getEndCrack() {
		return new Crack(end);
	}

	/** The paragraph before the one the selection starts in. */
	public ParObj getPrevPar() {
		ParObj p = start.getParObj();
		return p == null ? null : (ParObj) p.getPrev();
	}

	/** The paragraph after the one the selection ends in. */
	public ParObj getNextPar() {
		ParObj p = end.getParObj();
		return p == null ? null : (ParObj) p.getNext();
	}

	/** True when the crack a comes before the crack b in the text. */
	static boolean before(Crack a, Crack b) {
		CharPoint cb = b.getRightCharPointSafe();
		// A crack with no right character is at the end of the text. Any crack having a right
		// character is before it, and it is before none.
		if (cb == null)
			return a.getRightCharPointSafe() != null;
		CharPoint ca = a.getRightCharPointSafe();
		if (ca == null)
			return false;
		if (ca.obj == cb.obj)
			return ca.objPos < cb.objPos;
		// Searches forward from a's leaf; if b is not found, b comes first. The cost grows with
		// the text between them.
		for (Obj o = ca.obj; o != null; o = Crack.nextTextLeaf(o))
			if (o == cb.obj)
				return true;
		return false;
	}

	/**
	 * Splits the runs at the ends of the selection, so that the selection starts at the head of a
	 * leaf and ends before the head of one.
	 */
	public void splitOnEdge() {
		// the end first: splitting a run keeps its head, so the start's place in it stays right
		end = edge(end);
		start = edge(start);
	}

	private Crack edge(Crack c) {
		CharPoint cp = c.getRightCharPointSafe();
		if (cp == null)
			return c;
		if (cp.objPos > 0 && cp.obj instanceof ChrObj)
			return new Crack(((ChrObj) cp.obj).split(cp.objPos), 0, holder);
		return new Crack(cp.obj, cp.objPos, holder);
	}

	/**
	 * Removes the marked text; a paragraph mark removed joins the next paragraph to its own. The
	 * selection is then empty at its start. False, with nothing removed, when an end lies inside a
	 * field.
	 */
	public boolean delete() {
		if (!isMarked())
			return true;
		// An end inside a field leaves the text unchanged, so a field is never cut through.
		if (insideField(start) || insideField(end))
			return false;
		splitOnEdge();
		CharPoint last = end.getRightCharPointSafe();
		// stop is the first leaf kept; null when the selection runs to the end of the text.
		Obj stop = last == null ? null : last.obj;
		Obj o = start.getRightCharPointSafe().obj;
		while (o != null && o != stop) {
			// Read before the removal below unlinks o.
			Obj next = Crack.nextTextLeaf(o);
			if (Obj.isPar(o)) {
				ParObj par = (ParObj) o.getOwner();
				ParObj nextPar = (ParObj) par.getNext();
				// The text's last paragraph mark is never removed; deletion ends there.
				if (nextPar == null)
					break;
				// the last paragraph mark stays; the next paragraph's elements go before it
				for (DblLinkable d = nextPar.getHead(); d != null; ) {
					DblLinkable dn = d.getNext();
					nextPar.remove(d);
					par.add(d);
					d = dn;
				}
				((DLLBuf) nextPar.getOwner()).remove(nextPar);
			}
			Obj owner = o.getOwner();
			((DLLBuf) owner).remove(o);
			// A field emptied by the removal is removed as well.
			if (owner instanceof FieldDest && ((DLLBuf) owner).isEmpty())
				((DLLBuf) owner.getOwner()).remove(owner);
			o = next;
		}
		if (stop == null)
			stop = holder.lastCharPoint().obj;
		begin(new Crack(stop, 0, holder));
		holder.rtf.setModified();
		return true;
	}

	private static boolean insideField(Crack c) {
		CharPoint l = c.getLeftCharPointSafe(), r = c.getRightCharPointSafe();
		return l != null && r != null && l.obj.getFldOwner() != null
				&& l.obj.getFldOwner() == r.obj.getFldOwner();
	}

	/** A copy of the marked text. */
	public CharBlock toCharBlock() {
		if (!isMarked())
			return null;
		CharBlock block = new CharBlock();
		block.copyFrom(this);
		return block;
	}

	/** Finds the rectangles of the marked text on the page again, after a layout. */
	public void relocate() {
		rects.removeAllElements();
		if (!isMarked() || holder.pageHolder == null)
			return;
		// A scratch caret finds the pixel places of both ends without moving the real caret.
		Caret c = new Caret(holder, 0, 0);
		c.set(start);
		if (!c.relocate())
			return;
		Rectangle p1 = c.getPos();
		c.set(end);
		if (!c.relocate())
			return;
		Rectangle p2 = c.getPos();
		// On one line, the marking is the span between the two places. Otherwise it is the rest of
		// the first line to the page's right edge, the full-width lines between, and the last line
		// up to the end.
		if (p1.y == p2.y) {
			rects.addElement(new Rectangle(p1.x, p1.y, p2.x - p1.x, p1.height));
			return;
		}
		Rectangle page = holder.pageHolder.getBounds();
		rects.addElement(new Rectangle(p1.x, p1.y, page.x + page.width - p1.x, p1.height));
		// The middle band is added only when some line lies between the two.
		if (p2.y > p1.y + p1.height)
			rects.addElement(new Rectangle(page.x, p1.y + p1.height, page.width, p2.y - p1.y - p1.height));
		rects.addElement(new Rectangle(page.x, p2.y, p2.x - page.x, p2.height));
	}

	/** The rectangles of the marked text, found by relocate. */
	public Vector getRects() {
		return rects;
	}

	public void dump() {
		System.out.println("selection " + start.obj + ":" + start.objPos + " - " + end.obj + ":"
				+ end.objPos + (fromField ? " (field)" : ""));
	}
}
