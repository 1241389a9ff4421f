package jet.textobj;

/**
 * Text of a run on a line. In a justified line it is widened by its expand width, spread over its
 * spaces.
 */
public class CharsHolder extends TextHolder {
	String text;
	/**
	 * Extra pixels from justification, beyond the width of the text itself.
	 */
	int expandWidth;

	public int getExpandWidth() {
		return expandWidth;
	}

	public String getPrintText() {
		return text;
	}
}
