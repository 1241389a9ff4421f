package jet.export.pdf;

import java.awt.Color;

/**
 * A cell of a crosstab's grid on the page, in points, with its fill color (null for none).
 */
class GridBox {
	float x, y, width, height;
	/**
	 * A null color leaves the cell unfilled, so only its place counts.
	 */
	Color color;

	GridBox(float x, float y, float width, float height, Color color) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
	}
}
