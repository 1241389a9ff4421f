package jet.export.excel.v7x;

import java.awt.Color;

/**
 * A color with the index of the workbook palette entry that shows it, and its hue, saturation
 * and brightness for finding the nearest entry.
 */
class ColorIndex {
	private short index;
	private Color color;
	private float[] hsb;

	ColorIndex(short index, Color color) {
		this.index = index;
		this.color = color;
		// HSB is worked out once here; the color never changes afterwards, so the values stay
		// valid.
		hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
	}

	short getIndex() {
		return index;
	}

	/**
	 * Only the index can change, and the palette color keeps its HSB.
	 */
	void setIndex(short index) {
		this.index = index;
	}

	Color getColor() {
		return color;
	}

	float getHue() {
		return hsb[0];
	}

	float getSaturation() {
		return hsb[1];
	}

	float getBrightness() {
		return hsb[2];
	}
}
