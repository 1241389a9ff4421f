package guitools.toolkit;

/** A translation in pixels: the origin of a nested object relative to the page. */
public class Offset {
	public int dx;
	public int dy;

	public Offset(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/** the offset of a child placed at (x, y) inside the object at parent */
	public Offset(Offset parent, int x, int y) {
		// A null parent places the child relative to the page. A parent at (10, 20) and a child at
		// (5, 5) give (15, 25).
		this(parent == null ? x : parent.dx + x, parent == null ? y : parent.dy + y);
	}

	public String toString() {
		return "Offset[" + dx + "," + dy + "]";
	}
}
