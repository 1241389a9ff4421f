package jet.export.rtf.api;

import java.awt.Color;

/**
 * The fill of a shape of an RTF document: a color, a picture or a gradient, the first of them set
 * being used; with none set the shape is not filled.
 */
public class FillInfo {
	private Color color;
	private ImageInfo image;
	private GradientInfo gradient;

	/**
	 * Setting one kind does not clear the others. Call clear before reusing this for another kind.
	 */
	public void setFillColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setImage(ImageInfo image) {
		this.image = image;
	}

	public ImageInfo getImage() {
		return image;
	}

	public void setGradient(GradientInfo gradient) {
		this.gradient = gradient;
	}

	public GradientInfo getGradient() {
		return gradient;
	}

	/**
	 * False only when no kind is set, as after clear.
	 */
	public boolean isFilled() {
		return color != null || image != null || gradient != null;
	}

	public void clear() {
		color = null;
		image = null;
		gradient = null;
	}
}
