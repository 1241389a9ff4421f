package jet.export.pdf;

/**
 * A rectangle on a PDF page in points, measured from the top left corner of the page.
 */
class Box {
	float x, y, width, height;

	Box() {
	}

	Box(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The copy can change without moving the box copied.
	 */
	Box(Box box) {
		this(box.x, box.y, box.width, box.height);
	}
}
