package jet.udos;

/**
 * One line of a hyperlink's text and where it starts in the hyperlink, in units from its top
 * left corner.
 */
public class JHyperlinkLineInfo {

	private int x;
	private int y;
	private String line;

	/**
	 * Coordinates are in report units from the top left. JHyperLinkRslt always passes x as 0.
	 */
	public JHyperlinkLineInfo(int x, int y, String line) {
		this.x = x;
		this.y = y;
		this.line = line;
	}

	public int getX() {
		return x;
	}

	/**
	 * The top of the line.
	 */
	public int getY() {
		return y;
	}

	public String getLine() {
		return line;
	}
}
