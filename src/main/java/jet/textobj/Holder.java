package jet.textobj;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import guitools.toolkit.Unit;

/**
 * A box of the layout of a text obj, in pixels: the page, its paragraphs, their lines, the tab
 * segments of a line and the text pieces of a segment. A holder keeps its sub holders in a doubly
 * linked list.
 */
public abstract class Holder extends Rectangle implements DblLinkable {
	// pixels an inch the layout is made at
	static int resolution = Unit.getResolution();

	Holder parent;
	Holder next, prev;
	Holder head, tail;
	// the holder's box: the holder itself
	Rectangle bounds = this;
	/** The background the holder is painted on, when it has none of its own. */
	public Color norBkground;

	/** The pixels of a length in twips, at the resolution of the layout. */
	public static int twipToScreen(int twips) {
		// Rounded to the nearest pixel. At 96 pixels an inch, 1440 twips give 96 pixels and 720
		// give 48.
		return (int) Math.round(twips * (double) resolution / 1440);
	}

	/** The twips of a length in pixels. */
	public static int screenToTwip(int pixels) {
		// The rounding makes a round trip inexact. At 96 pixels an inch, 10 twips give 1 pixel,
		// which gives back 15 twips.
		return (int) Math.round(pixels * 1440.0 / resolution);
	}

	/**
	 * Brings an RTF read from an older version of the report up to the current version.
	 */
	public static void versionConvert(RtfDest rtf) {
		if (rtf != null && rtf.getVersion() < RtfDest.CURRENT_VERSION)
			rtf.setVersion(RtfDest.CURRENT_VERSION);
	}

	public Rectangle getBounds() {
		// A copy, so a caller changing it does not move the holder.
		return new Rectangle(bounds);
	}

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	public void setBounds(int x, int y, int width, int height) {
		// the box is the holder itself: the rectangle's own setter, not this one again
		if (bounds == this)
			super.setBounds(x, y, width, height);
		else
			bounds.setBounds(x, y, width, height);
	}

	public Holder getParent() {
		return parent;
	}

	public void setParent(Holder parent) {
		this.parent = parent;
	}

	public DblLinkable getHead() {
		return head;
	}

	public DblLinkable getTail() {
		return tail;
	}

	/** Appends a sub holder. */
	public void add(Holder h) {
		// Links at the tail only, and overwrites h's own next and prev. h must not still be in
		// another holder's list.
		h.parent = this;
		h.prev = tail;
		h.next = null;
		if (tail != null)
			tail.next = h;
		else
			head = h;
		tail = h;
	}

	/** Drops the sub holders and theirs. */
	public void removeAll() {
		// The sub holders are cleared depth first. Their parent and sibling links stay set.
		for (Holder h = head; h != null; h = h.next)
			h.removeAll();
		head = tail = null;
	}

	public DblLinkable getNext() {
		return next;
	}

	public DblLinkable getPrev() {
		return prev;
	}

	public void setNext(DblLinkable d) {
		next = (Holder) d;
	}

	public void setPrev(DblLinkable d) {
		prev = (Holder) d;
	}

	public boolean isTail() {
		return next == null;
	}

	public boolean isHead() {
		return prev == null;
	}

	/** Lays the sub holders out; a holder without layout of its own keeps them. */
	public void doLayout() {
	}

	/** True without sub holders. */
	public boolean isEmpty() {
		return head == null;
	}

	/** The buffer image the holder is painted into: the one of the top holder, or null. */
	public Image getBufImg() {
		// Each holder defers to its parent, and the top holder gives null here.
		return parent == null ? null : parent.getBufImg();
	}

	/** The graphics of the buffer image, or null. */
	public Graphics getBufGraphics() {
		Image img = getBufImg();
		// Image.getGraphics makes a new graphics context on each call.
		return img == null ? null : img.getGraphics();
	}

	/** Fills the rectangle with the color, on the screen and in the buffer; nothing without color. */
	public void drawBkground(ExtGraphics g, Color c, int x, int y, int width, int height) {
		// Nothing is drawn for a zero or negative size either.
		if (c == null || width <= 0 || height <= 0)
			return;
		// Without a buffer, getBufGraphics returns the component's graphics, and the same fill is
		// drawn on it twice.
		Graphics[] gs = { g.getGraphics(), g.getBufGraphics() };
		for (int i = 0; i < gs.length; i++) {
			if (gs[i] != null) {
				gs[i].setColor(c);
				// The offset moves holder coordinates into those of the component.
				gs[i].fillRect(x + g.getOffsetX(), y + g.getOffsetY(), width, height);
			}
		}
	}

	/** Paints the sub holders. */
	public void paint(ExtGraphics g) {
		for (Holder h = head; h != null; h = h.next)
			h.paint(g);
	}
}
