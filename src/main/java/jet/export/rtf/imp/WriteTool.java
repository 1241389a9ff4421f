package jet.export.rtf.imp;

import java.awt.Color;

import jet.export.rtf.api.LineInfo;

/**
 * What the writers of RTF shapes share: the shape types by the index the writers use (0 line,
 * 1 rectangle, 2 round rectangle, 3 ellipse, 4 arc, 5 text box), colors and opacities as shape
 * properties take them, and the line properties of a shape.
 */
class WriteTool {
	/**
	 * These are the shape type numbers written for each index: 20 line, 1 rectangle, 2 round
	 * rectangle, 3 ellipse, 19 arc, 202 text box.
	 */
	static final int[] ShapeType = {20, 1, 2, 3, 19, 202};

	/** a color as a shape property: red, green and blue in the low to high bytes */
	String getColor(Color color) {
		if (color == null)
			return "0";
		// Red is in the low byte: red (255,0,0) gives 255, blue (0,0,255) gives 16711680.
		return String.valueOf(color.getRed() | (color.getGreen() << 8) | (color.getBlue() << 16));
	}

	/** an opacity in percent as a shape property, in 1/65536 */
	int getTradient(int percent) {
		if (percent < 0)
			percent = 0;
		if (percent > 100)
			percent = 100;
		// The percent is clamped to 0..100 first: 50 gives 32768, and 100 gives 65536.
		return percent * 65536 / 100;
	}

	/** the dashing of a shape line for the dashing code of LineInfo */
	static int lineDashing(byte dashed) {
		// Solid (6) and any unknown code give 0, a solid line.
		switch (dashed) {
			case 9:
				return 1;
			case 8:
				return 2;
			case 10:
				return 3;
			default:
				return 0;
		}
	}

	/**
	 * Appends the line of a shape: none for a null line or style 0; else its color, width (in
	 * EMU, 635 a twip), dashing and, for style 2, a double line.
	 */
	void setBorderStyle(StringBuffer body, LineInfo line) {
		// A width of zero or less also writes no line.
		if (line == null || line.getLineStyle() == 0 || line.getTwipLineWidth() <= 0) {
			body.append("{\\sp{\\sn fLine}{\\sv 0}}");
			return;
		}
		body.append("{\\sp{\\sn lineColor}{\\sv ").append(getColor(line.getColor())).append("}}");
		// Twips become EMU: the default 20 twips gives 12700.
		body.append("{\\sp{\\sn lineWidth}{\\sv ").append(line.getTwipLineWidth() * 635).append("}}");
		body.append("{\\sp{\\sn lineDashing}{\\sv ").append(lineDashing(line.getDashed())).append("}}");
		// Style 2 (double) is written as lineStyle 1.
		if (line.getLineStyle() == 2)
			body.append("{\\sp{\\sn lineStyle}{\\sv 1}}");
		body.append("{\\sp{\\sn fLine}{\\sv 1}}");
	}
}
