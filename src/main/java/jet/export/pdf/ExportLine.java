package jet.export.pdf;

/**
 * A line from (x1, y1) to (x2, y2) in points, with its style.
 */
class ExportLine {
	float x1, y1, x2, y2;
	ExportLineStyle style;

	/**
	 * style stays null until setExpLineStyle is called.
	 */
	ExportLine(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	void setExpLineStyle(ExportLineStyle style) {
		this.style = style;
	}
}
