package com.mirevo.datatypes;

import com.mirevo.api.datatypes.Clob;

import jet.dataengine.api.DSException;

/**
 * A clob held in memory as a string.
 */
public class MirevoClobBaseString implements Clob {
	private String text;

	public MirevoClobBaseString(String text) {
		// A null clob becomes "", so length() and toString() never see null.
		this.text = text == null ? "" : text;
	}

	public long length() {
		return text.length();
	}

	/** length characters from position pos (1-based); fewer when the clob ends first. */
	public String getSubString(long pos, int length) throws DSException {
		// pos may be one past the last character, which gives "". For example, with "abcd", pos 2
		// and length 2 give "bc", and pos 3 and length 9 give "cd".
		if (pos < 1 || length < 0 || pos > text.length() + 1)
			throw new DSException("clob position " + pos + " length " + length + " out of range");
		int start = (int) (pos - 1);
		return text.substring(start, Math.min(text.length(), start + length));
	}

	public String toString() {
		return text;
	}
}
