package jet.textobj;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A piece of a line: text of one run (from startPos, chrSize chars), a tab or a picture. Its box
 * spans the height of its line; the baseline and the lines are measured from its top.
 */
public abstract class TextHolder extends Holder {
	/** The run (or keyword) the piece shows. */
	public Obj chr;
	public int startPos;
	public int chrSize;
	Font font;
	/** The metrics of the font, once the holder is placed. */
	public FontMetrics metrics;
	Color color;
	int baseline;
	int underlineWidth;
	int strikeline;
	int selfStrikeline;
	boolean underline, strike;

	/**
	 * The index of the tab the obj is, or the index of the first tab after it in its paragraph;
	 * -1 when none follows.
	 */
	public static int getTabIndex(Obj obj, TextobjHolder holder) {
		int i = 0;
		// Only the direct elements of the obj's owner are counted, in order.
		for (Obj o = (Obj) obj.getOwner().getHead(); o != null; o = (Obj) o.getNext()) {
			if (Obj.isTab(o)) {
				// A non-tab obj gets the index of the first tab after it; seenFrom walks on from
				// obj, so each tab costs a walk.
				if (o == obj || seenFrom(obj, o))
					return i;
				i++;
			}
		}
		return -1;
	}

	// true when o comes after from in their list
	private static boolean seenFrom(Obj from, Obj o) {
		for (DblLinkable d = from.getNext(); d != null; d = d.getNext())
			if (d == o)
				return true;
		return false;
	}

	public int getBaseline() {
		return baseline;
	}

	/** Thickness of the underline, in pixels. */
	public int getUnderlineWidth() {
		return underlineWidth;
	}

	/** Distance of the strike line from the top, after the font of the line. */
	public int getStrikeline() {
		return strikeline;
	}

	/** Distance of the strike line from the top, after the piece's own font. */
	public int getSelfStrikeline() {
		return selfStrikeline;
	}

	public int getStrikelineWidth() {
		return underlineWidth;
	}

	public Font getFont() {
		return font;
	}

	/** The text the piece shows. */
	public String getPrintText() {
		return "";
	}

	public void paint(ExtGraphics g) {
		String text = getPrintText();
		// Tabs and pictures show no text here; nothing is drawn without a font.
		if (text.length() == 0 || font == null)
			return;
		Graphics gr = g.getBufGraphics();
		int x = bounds.x + g.getOffsetX(), y = bounds.y + g.getOffsetY();
		gr.setFont(font);
		// A null color draws black.
		gr.setColor(color == null ? Color.black : color);
		gr.drawString(text, x, y + baseline);
		if (underline)
			gr.fillRect(x, y + baseline + 1, bounds.width, underlineWidth);
		if (strike)
			gr.fillRect(x, y + selfStrikeline, bounds.width, underlineWidth);
	}
}
