package jet.export.util;

import java.awt.Color;

/**
 * How the area of a result is filled: a colour, a pattern of lines (pattern style 1 half tone,
 * 2 horizontal, 3 vertical, 4 cross hatch, 5 slash) in the pattern colour over the background,
 * or a gradient between two colours (style 0 horizontal, 1 vertical, 2 diagonal up, 3 diagonal
 * down, 4 from a corner, 5 from the centre); textures and images show the background colour.
 * The transparency is in percent.
 */
public class FillPatternProperties {
	public static final int FILL_COLOR = 0;
	public static final int FILL_PATTERN = 1;
	public static final int FILL_GRADIENT = 2;
	public static final int FILL_TEXTURE = 3;
	public static final int FILL_IMAGE = 4;

	/**
	 * Package-private fields, set by FillPatternAdapter.ConvertProperties; only the getters are
	 * public.
	 */
	int fillPatternType = FILL_COLOR;
	Color backgroundColor;
	int patternStyle;
	Color patternColor;
	Color gradientStartColor;
	Color gradientEndColor;
	int gradientStyle;
	/**
	 * Percent: 0 opaque, 100 fully transparent.
	 */
	int transparency;

	/**
	 * Outside the package a fill is made only as a pattern or from a result.
	 */
	FillPatternProperties() {
	}

	/** a pattern of lines over no background */
	public FillPatternProperties(int patternStyle, Color patternColor) {
		this.fillPatternType = FILL_PATTERN;
		this.patternStyle = patternStyle;
		this.patternColor = patternColor;
	}

	public int getFillPatternType() {
		return fillPatternType;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getGradientStartColor() {
		return gradientStartColor;
	}

	public Color getGradientEndColor() {
		return gradientEndColor;
	}

	public int getGradientStyle() {
		return gradientStyle;
	}

	public int getTransparency() {
		return transparency;
	}
}
