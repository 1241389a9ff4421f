package guitools.toolkit;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

/** A lightweight component of a paint board; it is transparent unless a subclass erases. */
public class TComponent extends Component implements TransparentPeer {
	/** @return the point (x, y) of this component in the coordinates of its board */
	public Point mapToBoard(int x, int y) {
		return TPaintBoard.toBoard(this, x, y);
	}

	public Rectangle mapBoundsToBoard() {
		return new Rectangle(mapToBoard(0, 0), getSize());
	}

	/** @return the rectangle of the board in the coordinates of this component */
	public Rectangle mapToComp(Rectangle r) {
		Point o = mapToBoard(0, 0);
		return new Rectangle(r.x - o.x, r.y - o.y, r.width, r.height);
	}

	public boolean hasEraser() {
		return false;
	}
}
