package jet.export.util;

import java.awt.Color;

/**
 * A border line as the HTML exporters write it: its CSS style ("none" is borderStyle[0]),
 * width in pixels and colour.
 */
public class ExpLineStyle {
	/**
	 * A border of style borderStyle[0] draws nothing in CSS, whatever its width and colour.
	 */
	public static final String[] borderStyle = {"none", "solid", "dashed", "dotted", "double"};

	private String lineStyle;
	private int lineWidth;
	private Color color;

	public ExpLineStyle(String lineStyle, int lineWidth, Color color) {
		this.lineStyle = lineStyle;
		this.lineWidth = lineWidth;
		this.color = color;
	}

	public String getLineStyle() {
		return lineStyle;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public Color getColor() {
		return color;
	}
}
