package jet.textobj;

/**
 * The spaces ending a line, which alignment leaves out.
 */
public class ChrSpaceHolder extends TextHolder {
	String text;
	int expandWidth;

	public int getExpandWidth() {
		return expandWidth;
	}

	/**
	 * The spaces themselves are what is printed.
	 */
	public String getPrintText() {
		return text;
	}
}
