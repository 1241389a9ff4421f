package guitools.toolkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A lightweight container of a paint board; it is transparent unless a subclass erases. The
 * board it is painted on is known once it is shown.
 */
public class TContainer extends Container implements TransparentPeer {
	/** the board this container is painted on, null until it is shown on one */
	protected TPaintBoard tpb;

	public TContainer() {
		// Children keep the bounds they are given; there is no layout manager.
		setLayout(null);
	}

	public void addNotify() {
		super.addNotify();
		// Looked up after super.addNotify, once the container hangs in the shown tree; it is null
		// while off a board.
		tpb = TPaintBoard.boardOf(this);
	}

	public void removeNotify() {
		super.removeNotify();
		tpb = null;
	}

	/** @return the point (x, y) of this container in the coordinates of its board */
	public Point mapToBoard(int x, int y) {
		return TPaintBoard.toBoard(this, x, y);
	}

	public Rectangle mapBoundsToBoard() {
		return new Rectangle(mapToBoard(0, 0), getSize());
	}

	/** moves the rectangle r of the board into the coordinates of this container; @return r */
	public Rectangle mapToComp(Rectangle r) {
		Point o = mapToBoard(0, 0);
		r.translate(-o.x, -o.y);
		return r;
	}

	public boolean hasEraser() {
		return false;
	}

	/** paints the visible children, the last first, also while this container is not shown (as an image or print) */
	public void paint(Graphics g) {
		// Paints from the last child to the first, so the child at index 0 is drawn last and lies
		// on top, as in AWT's order.
		for (int i = getComponentCount() - 1; i >= 0; i--) {
			Component c = getComponent(i);
			if (c.isVisible()) {
				// The child's graphics are moved to its origin and clipped to its bounds, and are
				// disposed even if its paint throws.
				Graphics cg = g.create(c.getX(), c.getY(), c.getWidth(), c.getHeight());
				try {
					c.paint(cg);
				} finally {
					cg.dispose();
				}
			}
		}
	}
}
