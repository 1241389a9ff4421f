package jet.textobj;

import java.util.Stack;

/**
 * The undo and redo steps of a text obj being edited. A step keeps the text as it was before the
 * change (a copy of the document) and the caret's place in it; undoing puts that copy back.
 * Changes recorded between beginGroup and endGroup, or up to a commit, make one step.
 */
public class UndoStack {
	// a state of the text: the document and the caret, as the number of characters before it
	static class State {
		RtfDest rtf;
		Obj doc;
		int caretOffset;
	}

	TextobjHolder holder;
	Stack undos = new Stack(), redos = new Stack();
	// the text after the last step
	State current;
	int depth;
	boolean pending;
	State restored;

	public void setHolder(TextobjHolder holder) {
		this.holder = holder;
	}

	public void beginGroup() {
		// The state is kept before depth rises, so it is the text from before the group's first
		// change.
		keep();
		depth++;
	}

	public void endGroup() {
		if (depth > 0)
			depth--;
		// Only the outermost endGroup ends the step; extra calls never take depth below 0.
		if (depth == 0 && pending)
			finish();
	}

	/** Ends the change recorded; inside a group the step ends with the group. */
	public void commit() {
		pending = true;
		if (depth == 0)
			finish();
	}

	/** The property of the marked text is about to change. */
	public void recordProp(String propName) {
		keep();
		pending = true;
	}

	/** The text between the cracks is about to be deleted. */
	public void recordDelete(Crack start, Crack end) {
		keep();
		pending = true;
	}

	/** The character after the crack is about to be deleted. */
	public void recordDeleteChar(Crack c) {
		keep();
		pending = true;
	}

	/** The text between the cracks was inserted. */
	public void recordInsert(Crack start, Crack end) {
		// Nothing is kept before an insert; the state taken after the previous step is already the
		// text before it.
		pending = true;
	}

	/** The character was inserted. */
	public void recordInsertChar(CharPoint cp) {
		pending = true;
	}

	public void recordInsertChar(Crack c) {
		pending = true;
	}

	/** Takes the text as it is, when no state of it is kept yet. */
	private void keep() {
		// A new state is taken when the holder's rtf was replaced, so a step never mixes two
		// documents.
		if (current == null || current.rtf != holder.rtf)
			current = state();
	}

	private void finish() {
		pending = false;
		// With no state kept, no step is pushed; the text is only taken as the start.
		if (current == null) {
			current = state();
			return;
		}
		undos.push(current);
		// Any new step clears the redos.
		redos.removeAllElements();
		current = state();
	}

	private State state() {
		State s = new State();
		s.rtf = holder.rtf;
		// A deep clone, so later edits leave the state as it was. The caret is kept as an offset
		// because a Crack points into the live text.
		s.doc = ((Obj) holder.rtf.getHead()).deepClone();
		s.caretOffset = holder.caret == null ? 0 : offsetOf(holder.caret);
		return s;
	}

	private int offsetOf(Crack c) {
		int n = 0;
		// Steps back one char point at a time to the start of the text; the count includes the
		// first point, and a null point gives 0.
		for (CharPoint cp = c.getLeftCharPointSafe(); cp != null; n++)
			if (!cp.prev())
				return n + 1;
		return n;
	}

	// puts the document of the state into the text
	private void restore(State s) {
		RtfDest rtf = holder.rtf;
		rtf.remove(rtf.getHead());
		// A clone is put in, so the state stays whole for another undo or redo.
		rtf.insert(s.doc.deepClone(), rtf.getHead());
		restored = s;
	}

	public boolean undo() {
		// Refused when the top step belongs to another rtf than the holder's.
		if (undos.isEmpty() || ((State) undos.peek()).rtf != holder.rtf)
			return false;
		if (current == null)
			current = state();
		redos.push(current);
		current = (State) undos.pop();
		restore(current);
		return true;
	}

	public boolean redo() {
		if (redos.isEmpty())
			return false;
		undos.push(current);
		current = (State) redos.pop();
		restore(current);
		return true;
	}

	/** The caret's place in the text last put back. */
	public Crack getCaretCrack() {
		CharPoint cp = holder.firstCharPoint();
		int n = restored == null ? 0 : restored.caretOffset;
		// Stops at the end of the text when the offset is past it.
		for (int i = 0; i < n && cp.next(); i++)
			;
		return new Crack(cp);
	}

	/**
	 * The range to lay out again after an undo. The whole text is put back, so the range stays
	 * open (the arguments are left as they are) and all of it is laid out.
	 */
	public void getRelayoutRange(Crack c1, Crack c2, ParObj p1, ParObj p2) {
	}
}
