/*
 * Draws its picture scaled into its box, shifted by the graphics offset; nothing without an image.
 */
package jet.textobj;

import java.awt.Image;

/**
 * A picture on a line.
 */
public class PictHolder extends TextHolder {
	Image image;

	public Image getImage() {
		return image;
	}

	public void paint(ExtGraphics g) {
		if (image != null)
			g.getBufGraphics().drawImage(image, bounds.x + g.getOffsetX(), bounds.y + g.getOffsetY(),
					bounds.width, bounds.height, null);
	}
}
