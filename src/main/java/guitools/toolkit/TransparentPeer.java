package guitools.toolkit;

import java.awt.Rectangle;

/**
 * A lightweight component painted on a paint board (TPaintBoard): it tells its bounds in the
 * board's coordinates, and whether it paints its whole area (erases what lies below).
 */
public interface TransparentPeer {
	/**
	 * The bounds are in the board's coordinates, not the parent's.
	 */
	public Rectangle mapBoundsToBoard();

	/**
	 * true when the component paints its whole area and hides what lies below it.
	 */
	public boolean hasEraser();
}
