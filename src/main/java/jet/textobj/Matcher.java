package jet.textobj;

import java.util.Vector;

import guitools.FindArgumentProducer;

/**
 * Finds and replaces text in a text obj being edited. A find starts at the caret (after the marked
 * text going forward, before it going back) and marks the text found.
 */
public class Matcher {
	TextobjHolder holder;
	CharSelection selection;
	Caret caret;
	// the characters of the text, and where each one is
	StringBuffer text = new StringBuffer();
	Vector points = new Vector();

	public void resetMatcher(TextobjHolder holder, CharSelection selection, Caret caret) {
		this.holder = holder;
		this.selection = selection;
		this.caret = caret;
	}

	// reads the text of the holder
	private void scan() {
		text.setLength(0);
		points.removeAllElements();
		CharPoint cp = holder.firstCharPoint();
		// A first point without a character is stepped over. An empty text leaves text and points
		// empty.
		if (cp.getCurCharUnit() < 0 && !cp.next())
			return;
		do {
			int c = cp.getCurCharUnit();
			// A place without a character unit (negative) is kept as '\0'. Text and points then
			// stay the same length, index for index.
			text.append(c < 0 ? '\0' : (char) c);
			points.addElement(new CharPoint(cp));
		} while (cp.next());
	}

	// the index in the text of the character after the crack
	private int indexOf(Crack c) {
		CharPoint cp = c.getRightCharPointSafe();
		// With no character after the crack, the index is the text length.
		if (cp == null)
			return text.length();
		for (int i = 0; i < points.size(); i++) {
			CharPoint p = (CharPoint) points.elementAt(i);
			if (p.obj == cp.obj && p.objPos == cp.objPos)
				return i;
		}
		return text.length();
	}

	/**
	 * Finds the string and marks it; false when it is not found.
	 * @param direction FindArgumentProducer.FORWARD or BACKWARD
	 */
	public boolean find(boolean wholeWord, boolean caseSensitive, int direction, String str) {
		if (str == null || str.length() == 0)
			return false;
		scan();
		String all = caseSensitive ? text.toString() : text.toString().toLowerCase();
		String s = caseSensitive ? str : str.toLowerCase();
		boolean back = direction == FindArgumentProducer.BACKWARD;
		int from;
		// Going back, a match must start before the marked text or the caret, so the text just
		// found is not found again.
		if (back)
			from = indexOf(selection.isMarked() ? selection.start : caret) - 1;
		else
			from = indexOf(selection.isMarked() ? selection.end : caret);
		// lastIndexOf with from at -1, at the very start, finds nothing.
		int at = back ? all.lastIndexOf(s, from) : all.indexOf(s, from);
		// Each retry starts one place on from the rejected match, so overlapping matches are
		// tried.
		while (at >= 0 && wholeWord && !isWord(all, at, s.length()))
			at = back ? all.lastIndexOf(s, at - 1) : all.indexOf(s, at + 1);
		// A match needs a point after its end for the caret. One ending at the last character is
		// not taken.
		if (at < 0 || at + s.length() >= points.size())
			return false;
		holder.selectBetween((CharPoint) points.elementAt(at),
				(CharPoint) points.elementAt(at + s.length()), false);
		caret.moveTo((CharPoint) points.elementAt(at + s.length()));
		return true;
	}

	private static boolean isWord(String all, int at, int len) {
		// A word edge is the start or end of the text, or any character that is not a letter or
		// digit, '\0' included.
		return (at == 0 || !Character.isLetterOrDigit(all.charAt(at - 1)))
				&& (at + len >= all.length() || !Character.isLetterOrDigit(all.charAt(at + len)));
	}

	/** Puts the string in place of the marked text. */
	public boolean replace(String str) {
		if (!selection.isMarked())
			return false;
		return holder.insertStringAtCaret(str == null ? "" : str);
	}

	/** Replaces every place of the string from the start of the text; returns how many. */
	public int replaceAll(String str, String replacement) {
		int n = 0;
		caret.moveTo(holder.firstCharPoint());
		selection.begin(caret);
		// Searches forward, case sensitive, not by whole word. Each find starts from the selection
		// end or caret that the replace left.
		while (find(false, true, FindArgumentProducer.FORWARD, str) && replace(replacement))
			n++;
		return n;
	}
}
