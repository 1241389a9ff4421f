package guitools.toolkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;

/**
 * The board lightweight components (TComponent, TContainer) are painted on. Its client area can
 * be scrolled: scrolls moves all the children so that the client origin lies at the given
 * offset. While updates are locked the board does not paint, so a change of many components
 * shows at once when they are unlocked.
 */
public class TPaintBoard extends Container {
	private int locks = 0;
	private Point offset = new Point(0, 0);

	public TPaintBoard() {
		setLayout(null);
	}

	public synchronized void lockUpdate() {
		locks++;
	}

	/** ends all locks and paints the board */
	public void unlockUpdate() {
		// The count is changed under the board's lock, but repaint is called outside it. Nested
		// locks all end here at once.
		synchronized (this) {
			locks = 0;
		}
		repaint();
	}

	public synchronized boolean isUpdateLocked() {
		return locks > 0;
	}

	public void update(Graphics g) {
		if (!isUpdateLocked())
			super.update(g);
	}

	public void paint(Graphics g) {
		if (!isUpdateLocked())
			super.paint(g);
	}

	/** moves the client area so that its origin lies at (x, y) of the board */
	public void scrolls(int x, int y) {
		// Children move by the difference from the current offset and keep their places relative
		// to the client origin. Going from (0, 0) to (0, -50) moves every child up 50.
		int dx = x - offset.x;
		int dy = y - offset.y;
		if (dx == 0 && dy == 0)
			return;
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++) {
			Point p = children[i].getLocation();
			children[i].setLocation(p.x + dx, p.y + dy);
		}
		offset.setLocation(x, y);
		repaint();
	}

	/** @return where the origin of the client area lies on the board */
	public Point getClientAreaOffsets() {
		// A copy, so callers cannot move the board's offset.
		return new Point(offset);
	}

	/** @return the point (x, y) of the component in the coordinates of its board */
	static Point toBoard(Component c, int x, int y) {
		// Adds the locations of c and of each ancestor below the board, so (0, 0) gives c's
		// top-left corner on the board. A component on no board sums up to the top.
		for (Component p = c; p != null && !(p instanceof TPaintBoard); p = p.getParent()) {
			x += p.getX();
			y += p.getY();
		}
		return new Point(x, y);
	}

	/** @return the board the component is painted on, null if it is on none */
	static TPaintBoard boardOf(Component c) {
		// Starts at the parent, so a board is never its own board.
		Component p = c.getParent();
		while (p != null && !(p instanceof TPaintBoard))
			p = p.getParent();
		return (TPaintBoard) p;
	}
}
