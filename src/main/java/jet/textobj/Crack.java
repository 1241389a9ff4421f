package jet.textobj;

/**
 * A place between two characters of the text: before the character at objPos of the leaf obj (a
 * run or a keyword). objPos may also be the size of the leaf, the place after its last character.
 */
public class Crack {
	TextobjHolder holder;
	Obj obj;
	int objPos;

	// returned by the Temp getters, made again on each call
	private CharPoint leftTemp, rightTemp;

	public Crack(TextobjHolder holder) {
		this.holder = holder;
	}

	public Crack(Crack c) {
		this(c.holder);
		set(c);
	}

	public Crack(Obj obj, int objPos, TextobjHolder holder) {
		this(holder);
		set(obj, objPos);
	}

	public void set(Obj obj, int objPos) {
		this.obj = obj;
		this.objPos = objPos;
	}

	public void set(Crack c) {
		set(c.obj, c.objPos);
	}

	public Obj getObj() {
		return obj;
	}

	public int getObjPos() {
		return objPos;
	}

	public TextobjHolder getHolder() {
		return holder;
	}

	/** The paragraph of the leaf, a field's run included. */
	public ParObj getParObj() {
		Obj o = obj;
		while (o != null && !(o instanceof ParObj))
			o = o.getOwner();
		return (ParObj) o;
	}

	/** The first leaf with text after the obj, or null at the end of the document. */
	static Obj nextTextLeaf(Obj o) {
		// Leaves of size 0 are skipped. Their start is the same place as the end of the leaf
		// before.
		do {
			o = o.getNextLeaf();
		} while (o != null && o.getTextSize() == 0);
		return o;
	}

	/** The last leaf with text before the obj, or null at the start of the document. */
	static Obj prevTextLeaf(Obj o) {
		// Leaves of size 0 are skipped, as in nextTextLeaf.
		do {
			o = o.getPrevLeaf();
		} while (o != null && o.getTextSize() == 0);
		return o;
	}

	/** Puts a place at the end of a leaf onto the start of the next leaf. */
	public void normalize() {
		// Acts only at or past the end of the leaf. At the last leaf with text the place stays
		// where it is.
		if (obj != null && objPos >= obj.getTextSize()) {
			Obj next = nextTextLeaf(obj);
			if (next != null)
				set(next, 0);
		}
	}

	/** The character after the place, or null at the end; a new point. */
	public CharPoint getRightCharPointSafe() {
		if (obj == null)
			return null;
		if (objPos < obj.getTextSize())
			return new CharPoint(obj, objPos, holder);
		Obj next = nextTextLeaf(obj);
		return next == null ? null : new CharPoint(next, 0, holder);
	}

	/** As getRightCharPointSafe, but the point is the crack's own and changes on the next call. */
	public CharPoint getRightCharPointTemp() {
		CharPoint cp = getRightCharPointSafe();
		if (cp == null)
			return null;
		// The first result becomes the crack's own point, and later calls copy into it. A caller
		// still holding the earlier point sees it change.
		if (rightTemp == null)
			rightTemp = cp;
		else
			rightTemp.set(cp);
		return rightTemp;
	}

	/** The character before the place, or null at the start of the document; a new point. */
	public CharPoint getLeftCharPointSafe() {
		if (obj == null)
			return null;
		if (objPos > 0)
			return new CharPoint(obj, Math.min(objPos, obj.getTextSize()) - 1, holder);
		Obj prev = prevTextLeaf(obj);
		return prev == null ? null : new CharPoint(prev, prev.getTextSize() - 1, holder);
	}

	/** As getLeftCharPointSafe, but the point is the crack's own and changes on the next call. */
	public CharPoint getLeftCharPointTemp() {
		CharPoint cp = getLeftCharPointSafe();
		if (cp == null)
			return null;
		if (leftTemp == null)
			leftTemp = cp;
		else
			leftTemp.set(cp);
		return leftTemp;
	}

	/** The character before the place. */
	public CharPoint getPrevChar() {
		return getLeftCharPointSafe();
	}

	/** Moves over the character after the place; false at the end of the document. */
	public boolean moveToNextChar() {
		CharPoint cp = getRightCharPointSafe();
		if (cp == null)
			return false;
		set(cp.obj, cp.objPos + 1);
		return true;
	}

	/** Moves over the character after the place; false at the end of the document. */
	public boolean moveNext() {
		return moveToNextChar();
	}

	/** Puts the place at the end of its line on the page. */
	public void toLineEnd() {
		// The line end depends on the layout. A caret set to this place finds it, and the crack
		// then takes the caret's place.
		Caret c = new Caret(holder, 0, 0);
		c.set(this);
		c.relocate();
		c.toLineEnd();
		set(c);
	}

	/** Moves back over the character before the place; false at the start of the document. */
	public boolean moveToPrevChar() {
		CharPoint cp = getLeftCharPointSafe();
		if (cp == null)
			return false;
		set(cp.obj, cp.objPos);
		return true;
	}

	/** Puts the place at the end of the leaf it is in. */
	public void toCharEnd() {
		// Stays within this leaf and does not step on to the next text leaf.
		if (obj != null)
			objPos = obj.getTextSize();
	}

	/** True at the start of the document. */
	public boolean isPageHead() {
		return getLeftCharPointSafe() == null;
	}

	/** True at the start of a paragraph. */
	public boolean isParaHead() {
		CharPoint cp = getLeftCharPointSafe();
		// True at the start of the document, or when the character before is one Obj.isPar
		// accepts.
		return cp == null || Obj.isPar(cp.obj);
	}

	/** True before the paragraph mark. */
	public boolean isParaTail() {
		CharPoint cp = getRightCharPointSafe();
		return cp != null && Obj.isPar(cp.obj);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Crack))
			return false;
		// Cracks are equal when they have the same character on their right. So the end of one
		// leaf equals the start of the next text leaf.
		CharPoint c1 = getRightCharPointSafe(), c2 = ((Crack) o).getRightCharPointSafe();
		if (c1 == null || c2 == null)
			return c1 == c2 && obj != null && ((Crack) o).obj != null;
		return c1.obj == c2.obj && c1.objPos == c2.objPos;
	}

	public int hashCode() {
		CharPoint cp = getRightCharPointSafe();
		// Built from the right character, as equals is, so cracks equal across a leaf boundary
		// hash alike.
		return cp == null ? 0 : System.identityHashCode(cp.obj) * 31 + cp.objPos;
	}
}
