package html;

import java.awt.Point;

/**
 * A text run of a shown page with its place on the page, as the browser keeps them, in reading
 * order, to find and select text. Two infos are the same when they hold the same run.
 */
public class TextInfo {
	int x;
	int y;
	GUIText guiText;

	public TextInfo(int x, int y, GUIText guiText) {
		this.x = x;
		this.y = y;
		this.guiText = guiText;
	}

	/**
	 * The index in the run where the text is found, -1 when it is not. The search starts at start
	 * (-1 for the whole run: at the beginning, or at the end when searching backward). The text
	 * is in lower case when the search ignores case; a whole-word match must not touch a letter
	 * or digit on either side.
	 */
	public int search(String text, boolean matchWord, boolean caseSensitive, boolean backward, int start) {
		String s = caseSensitive ? guiText.text : guiText.text.toLowerCase();
		// The start of -1 means the end of the run going backward and its beginning going forward.
		int index = backward ? s.lastIndexOf(text, start < 0 ? s.length() : start)
				: s.indexOf(text, start < 0 ? 0 : start);
		while (index >= 0 && matchWord && !isWord(s, index, text.length())) {
			// A match that is not a whole word resumes one character past it, or one before it
			// going backward; stopping at index 0 ends a backward search.
			index = backward ? (index == 0 ? -1 : s.lastIndexOf(text, index - 1)) : s.indexOf(text, index + 1);
		}
		return index;
	}

	private static boolean isWord(String s, int index, int length) {
		int end = index + length;
		// The run's edges count as word boundaries.
		return (index == 0 || !Character.isLetterOrDigit(s.charAt(index - 1)))
				&& (end >= s.length() || !Character.isLetterOrDigit(s.charAt(end)));
	}

	/** Selects the characters in the run and gives the page point where the selection starts. */
	public Point selected(int index, int length) {
		guiText.selected(index, length);
		// The point is the run's page position plus the pixel offset of the index.
		return new Point(x + guiText.offsetOf(index), y);
	}

	public boolean equals(Object o) {
		// Identity of the run, so equal infos hash alike through identityHashCode.
		return o instanceof TextInfo && ((TextInfo) o).guiText == guiText;
	}

	public int hashCode() {
		return System.identityHashCode(guiText);
	}
}
