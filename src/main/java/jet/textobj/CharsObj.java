/*
 * Reads the chars value as the text; when it is unset, the text is empty and its size is 0.
 */
package jet.textobj;

import jet.util.CharBuf;

/**
 * The text of a run.
 */
public class CharsObj extends Obj {

	CharsObj() {
	}

	public CharBuf getText() {
		return hasValue("chars") ? getCharsValue("chars") : new CharBuf();
	}

	public int getTextSize() {
		return getText().size();
	}
}
