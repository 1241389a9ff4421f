package jet.export.pdf;

import java.awt.Color;

/**
 * A shape's outline kept to be drawn after the fills of the page: its type (22 line from (x1, y1)
 * to (x2, y2); otherwise x1, y1 are the top left and x2, y2 the width and height: 23 rectangle,
 * 20 round rectangle with arcSize, 19 oval, 18 arc from startAngle over arcAngle), color, width
 * and line style.
 */
class GeoBdrInfo {
	/**
	 * For type 22 these are the two end points; for every other type x2 and y2 are the width and
	 * height.
	 */
	float x1, y1, x2, y2;
	int shapeType;
	Color color;
	float lineWidth;
	int lineStyle;
	float arcSize;
	/**
	 * Whole degrees, read only for an arc (type 18); arcSize is read only for a round rectangle
	 * (type 20).
	 */
	int startAngle, arcAngle;

	GeoBdrInfo(float x1, float y1, float x2, float y2, int shapeType, Color color, float lineWidth, int lineStyle,
			float arcSize, int startAngle, int arcAngle) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.shapeType = shapeType;
		this.color = color;
		this.lineWidth = lineWidth;
		this.lineStyle = lineStyle;
		this.arcSize = arcSize;
		this.startAngle = startAngle;
		this.arcAngle = arcAngle;
	}
}
