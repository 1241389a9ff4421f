/*
 * Collects text read by the RTF parser one char at a time in a StringBuffer, and hands it out as a
 * String or as a new CharBuf.
 */
package jet.textobj.rtf;

import jet.util.CharBuf;

/**
 * Text read by the RTF parser.
 */
public class Pcdata {
	private StringBuffer text = new StringBuffer();

	public Pcdata() {
	}

	public Pcdata(String text) {
		this.text.append(text);
	}

	public void append(char c) {
		text.append(c);
	}

	public int length() {
		return text.length();
	}

	public CharBuf toCharBuf() {
		return new CharBuf(text.toString());
	}

	public String toString() {
		return text.toString();
	}
}
