package jet.export.pdf;

import java.awt.Color;

/**
 * How a line is drawn: its width in points, its type (0 none, 5 double, others as PDFWriter
 * strokes them) and its color.
 */
class ExportLineStyle {
	float width;
	int lineType;
	Color color;

	/**
	 * The width and type are kept as given, with no range check.
	 */
	ExportLineStyle(float width, int lineType, Color color) {
		this.width = width;
		this.lineType = lineType;
		this.color = color;
	}
}
