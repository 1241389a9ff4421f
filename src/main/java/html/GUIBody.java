package html;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The laid-out body of a shown page: the text runs placed on it, the horizontal rules it draws,
 * and the places of its named anchors. Dragging the mouse over it selects text in the browser.
 */
public class GUIBody extends Container {
	private HTMLBrowser browser;
	private Hashtable anchors = new Hashtable();
	private Vector rules = new Vector();
	private Point pressPoint;

	GUIBody(HTMLBrowser browser) {
		this.browser = browser;
		setLayout(null);
		// Mouse events are enabled here because the body registers no listeners.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/** Notes where the anchor of the name is; the first place given for a name is kept. */
	void addAnchor(String name, int x, int y) {
		// Duplicate names in a page resolve to their first place.
		if (name != null && !anchors.containsKey(name))
			anchors.put(name, new Point(x, y));
	}

	/** A horizontal rule across the bounds. */
	void addRule(Rectangle bounds) {
		rules.addElement(bounds);
	}

	/** The place of the anchor of the name, null when the page has none. */
	public Point searchAnchor(String name) {
		Point p = (Point) anchors.get(name);
		// A copy, so callers cannot move the stored place.
		return p == null ? null : new Point(p);
	}

	public void paint(Graphics g) {
		// Rules are drawn before super.paint, so the text runs paint over them. Each rule is a
		// gray line with a white one just below it.
		for (int i = 0; i < rules.size(); i++) {
			Rectangle r = (Rectangle) rules.elementAt(i);
			g.setColor(Color.gray);
			g.drawLine(r.x, r.y, r.x + r.width, r.y);
			g.setColor(Color.white);
			g.drawLine(r.x, r.y + 1, r.x + r.width, r.y + 1);
		}
		super.paint(g);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
			pressPoint = e.getPoint();
		super.processMouseEvent(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		// A drag is passed to the browser only after a press was seen, in the body's coordinates
		// from the press to the current point.
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && pressPoint != null && browser != null)
			browser.select(pressPoint.x, pressPoint.y, e.getX(), e.getY());
		super.processMouseMotionEvent(e);
	}
}
