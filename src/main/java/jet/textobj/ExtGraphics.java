package jet.textobj;

import java.awt.Graphics;

/**
 * The graphics a text obj paints on: the graphics of the component, the graphics of the buffer
 * the text is drawn in, and the offset of the text in the component.
 */
public class ExtGraphics {
	private Graphics graphics;
	private Graphics bufGraphics;
	/**
	 * Added to a text obj's coordinates when it paints, as Holder.drawBkground does.
	 */
	private int offsetX, offsetY;

	public ExtGraphics(Graphics graphics, Graphics bufGraphics, int offsetX, int offsetY) {
		this.graphics = graphics;
		this.bufGraphics = bufGraphics;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public Graphics getGraphics() {
		return graphics;
	}

	/** The graphics of the buffer, or the graphics of the component when there is no buffer. */
	public Graphics getBufGraphics() {
		// Falls back to the component's graphics, so this is null only when both are null.
		return bufGraphics != null ? bufGraphics : graphics;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
}
