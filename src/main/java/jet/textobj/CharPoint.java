package jet.textobj;

/**
 * A character of the text: the one at objPos of the leaf obj. A keyword is one character, a tab or
 * a line end. As a crack it is the place just before the character.
 */
public class CharPoint extends Crack {
	public CharPoint(Obj obj, int objPos, TextobjHolder holder) {
		super(obj, objPos, holder);
	}

	public CharPoint(CharPoint cp) {
		super(cp);
	}

	/** The paragraph of the character. */
	public ParObj getPar() {
		return getParObj();
	}

	/** The place before the character. */
	public Crack getLeftCrack() {
		return new Crack(this);
	}

	/** The code of the character, or -1 where there is none. */
	public int getCurCharUnit() {
		// -1 also with no obj, or with objPos outside the obj's text.
		if (obj == null || objPos < 0 || objPos >= obj.getTextSize())
			return -1;
		return obj.getText().charAt(objPos);
	}

	/** Goes to the next character; false, staying, at the last one. */
	public boolean next() {
		if (objPos + 1 < obj.getTextSize()) {
			objPos++;
			return true;
		}
		Obj o = nextTextLeaf(obj);
		if (o == null)
			return false;
		set(o, 0);
		return true;
	}

	/** Goes to the previous character; false, staying, at the first one. */
	public boolean prev() {
		if (objPos > 0) {
			objPos--;
			return true;
		}
		Obj o = prevTextLeaf(obj);
		if (o == null)
			return false;
		set(o, o.getTextSize() - 1);
		return true;
	}
}
