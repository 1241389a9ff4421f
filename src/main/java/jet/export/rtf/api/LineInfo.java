package jet.export.rtf.api;

import java.awt.Color;

/**
 * A line of an RTF document: its style (0 none, 1 single, 2 double), dashing (6 solid, 9
 * dashed, 8 dotted, 10 dash-dot), width in twips and color.
 */
public class LineInfo {
	/**
	 * A new line is single, solid, 20 twips (one point) wide and black until set otherwise.
	 */
	private byte lineStyle = 1;
	private byte dashed = 6;
	private int lineWidth = 20;
	private Color color = Color.black;

	public byte getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(byte lineStyle) {
		this.lineStyle = lineStyle;
	}

	public byte getDashed() {
		return dashed;
	}

	public void setDashed(byte dashed) {
		this.dashed = dashed;
	}

	/** the width in twips */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Returns the same value as getLineWidth, which is already in twips.
	 */
	public int getTwipLineWidth() {
		return lineWidth;
	}

	/** the width in twips */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * Starts false, so a new line can be reused until setKept(true).
	 */
	private boolean kept;

	/**
	 * Whether the line may be set again for another use: not while something that keeps it (not
	 * writing it at once, as a page's shapes do) holds it.
	 */
	public boolean canBeReuse() {
		return !kept;
	}

	/** marks the line as held by something that writes it later */
	public void setKept(boolean kept) {
		this.kept = kept;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
