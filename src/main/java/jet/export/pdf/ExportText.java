package jet.export.pdf;

/**
 * A run of text at (x, y), the top left of its line in points, with its style.
 */
class ExportText {
	String text;
	float x, y;
	ExportTextStyle style;

	/**
	 * The style is held by reference, so texts given one style share it.
	 */
	ExportText(String text, float x, float y, ExportTextStyle style) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.style = style;
	}
}
