package jet.export.rtf.api;

import java.awt.Color;

/**
 * A gradient fill: from the start color to the end color, its transparency in percent and its
 * style.
 */
public class GradientInfo {
	private Color startColor;
	private Color endColor;
	private int transparency;
	private int gradientStyle;

	/**
	 * The values are kept as given, with no range check on transparency or style.
	 */
	public GradientInfo(Color startColor, Color endColor, int transparency, int gradientStyle) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.transparency = transparency;
		this.gradientStyle = gradientStyle;
	}

	public Color getStartColor() {
		return startColor;
	}

	public Color getEndColor() {
		return endColor;
	}

	public int getTransparency() {
		return transparency;
	}

	public int getGradientStyle() {
		return gradientStyle;
	}
}
