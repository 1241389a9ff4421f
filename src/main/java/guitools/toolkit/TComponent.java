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

	/** moves the rectangle r of the board into the coordinates of this component; @return r */
	public Rectangle mapToComp(Rectangle r) {
		// Mutates and returns the caller's rectangle rather than a new one.
		Point o = mapToBoard(0, 0);
		r.translate(-o.x, -o.y);
		return r;
	}

	public boolean hasEraser() {
		return false;
	}
}
