package guitools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Lays out and paints the text, borders and fill patterns of report fields. Text is broken
 * into lines at line ends and, when too wide, after the break character (a space by
 * default); a word wider than the line is cut.
 */
public class Painter {
	public static final char WRAPCHAR = ' ';

	/**
	 * A one-pixel image gives a Graphics to measure fonts with, without needing a component.
	 */
	private static final BufferedImage IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	private static FontMetrics metrics(Font f) {
		return IMAGE.getGraphics().getFontMetrics(f);
	}

	/** line ends become '\n' and tabs spaces, so positions in the text stay comparable */
	public static String adjustString(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// "\r\n" and a lone "\r" each become one '\n', and a tab becomes one space, not a tab
			// stop.
			if (c == '\r') {
				sb.append('\n');
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n')
					i++;
			} else if (c == '\t')
				sb.append(' ');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** spreads n more spaces over the spaces inside the line, from the left */
	public static String adjustJustifyString(String s, int n) {
		int first = 0, last = s.length();
		while (first < last && s.charAt(first) == ' ')
			first++;
		while (last > first && s.charAt(last - 1) == ' ')
			last--;
		int gaps = 0;
		// A run of spaces counts as one gap. At first there is no space, so charAt(i - 1) stays in
		// range.
		for (int i = first; i < last; i++)
			if (s.charAt(i) == ' ' && s.charAt(i - 1) != ' ')
				gaps++;
		if (gaps == 0 || n <= 0)
			return s;
		StringBuffer sb = new StringBuffer(s.substring(0, first));
		int gap = 0;
		for (int i = first; i < last; i++) {
			char c = s.charAt(i);
			sb.append(c);
			if (c == ' ' && s.charAt(i - 1) != ' ') {
				// The remainder goes to the leftmost gaps: n = 5 over 3 gaps gives 2, 2 and 1.
				int extra = n / gaps + (gap < n % gaps ? 1 : 0);
				for (int k = 0; k < extra; k++)
					sb.append(' ');
				gap++;
			}
		}
		return sb.append(s.substring(last)).toString();
	}

	public static Vector lineBreaker(String text, int width, Font font, boolean highPrecision) {
		Vector lines = new Vector();
		layoutText(lines, text, width, font, WRAPCHAR);
		return lines;
	}

	public static Dimension layoutText(Vector lines, String text, int width, Font font) {
		return layoutText(lines, text, width, font, WRAPCHAR);
	}

	/**
	 * Adds the lines of the text to lines.
	 * @return the width of the widest line and the height of all lines
	 */
	public static Dimension layoutText(Vector lines, String text, int width, Font font, char breakChar) {
		FontMetrics fm = metrics(font);
		int maxWidth = 0, count = 0;
		// The -1 limit keeps trailing empty parts, so "a\n" gives two lines; null text gives one
		// empty line.
		String[] paragraphs = (text == null ? "" : adjustString(text)).split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			do {
				int end = rest.length();
				if (width > 0 && fm.stringWidth(rest) > width) {
					// Starting at 1 puts at least one character on every line, even one wider than
					// width, so the loop always ends.
					end = 1;
					while (end < rest.length() && fm.stringWidth(rest.substring(0, end + 1)) <= width)
						end++;
					// A break at 0 is ignored and the word is cut; otherwise the break character
					// ends the line.
					int brk = rest.lastIndexOf(breakChar, end);
					if (brk > 0 && brk < end + 1)
						end = brk + 1;
				}
				String line = rest.substring(0, end);
				lines.addElement(line);
				count++;
				maxWidth = Math.max(maxWidth, fm.stringWidth(line));
				rest = rest.substring(end);
			} while (rest.length() > 0);
		}
		// For example, 3 lines in a font 15 high give a height of 45.
		return new Dimension(maxWidth, count * fm.getHeight());
	}

	public static void drawText(Graphics g, String s, int x, int y) {
		if (s != null)
			g.drawString(s, x, y);
	}

	public static void drawText(Graphics g, Rectangle rec, String text, Font font, Color color, boolean wordWrap,
			boolean underline, boolean strikeOut, int align) {
		drawText(g, rec, text, font, color, wordWrap, underline, strikeOut, align, WRAPCHAR);
	}

	/**
	 * Paints the text in the rectangle.
	 * @param align 0 left, 1 center, 2 right
	 */
	public static void drawText(Graphics g, Rectangle rec, String text, Font font, Color color, boolean wordWrap,
			boolean underline, boolean strikeOut, int align, char breakChar) {
		if (text == null)
			return;
		g.setFont(font);
		if (color != null)
			g.setColor(color);
		FontMetrics fm = g.getFontMetrics(font);
		Vector lines = new Vector();
		layoutText(lines, text, wordWrap ? rec.width : 0, font, breakChar);
		int y = rec.y + fm.getAscent();
		// Stops before a line whose top lies below the rectangle, so the last line drawn may pass
		// its bottom.
		for (int i = 0; i < lines.size() && y - fm.getAscent() < rec.y + rec.height; i++) {
			String line = (String) lines.elementAt(i);
			int w = fm.stringWidth(line);
			int x = align == 2 ? rec.x + rec.width - w : align == 1 ? rec.x + (rec.width - w) / 2 : rec.x;
			g.drawString(line, x, y);
			if (underline)
				g.drawLine(x, y + 1, x + w, y + 1);
			if (strikeOut)
				g.drawLine(x, y - fm.getAscent() / 3, x + w, y - fm.getAscent() / 3);
			y += fm.getHeight();
		}
	}

	/**
	 * Paints the background, the shadow and the border lines of a box of the given size.
	 * @param empty nothing but the border is painted
	 */
	public static void drawBorder(Graphics g, Dimension size, Color bg, Color frameColor, int borderSize, boolean top,
			boolean bottom, boolean left, boolean right, boolean shadowBottom, boolean shadowRight,
			boolean shadowCorner, boolean empty, Color shadowColor, int shadowSize) {
		// The shadow comes out of size: 100 x 50 with shadow 5 leaves a 95 x 45 box.
		int sh = (shadowBottom || shadowRight) ? shadowSize : 0;
		int w = size.width - sh, h = size.height - sh;
		if (bg != null && !empty) {
			g.setColor(bg);
			g.fillRect(0, 0, w, h);
		}
		if (sh > 0 && shadowColor != null) {
			g.setColor(shadowColor);
			// Only with shadowCorner do the strips cover the square at the lower right.
			if (shadowRight)
				g.fillRect(w, sh, sh, shadowCorner ? h : h - sh);
			if (shadowBottom)
				g.fillRect(sh, h, shadowCorner ? w : w - sh, sh);
		}
		// Borders are drawn last and inside the box, over the fill.
		if (frameColor != null && borderSize > 0) {
			g.setColor(frameColor);
			if (top)
				g.fillRect(0, 0, w, borderSize);
			if (bottom)
				g.fillRect(0, h - borderSize, w, borderSize);
			if (left)
				g.fillRect(0, 0, borderSize, h);
			if (right)
				g.fillRect(w - borderSize, 0, borderSize, h);
		}
	}

	/**
	 * Paints a box whose border lines are given by their line styles (0: no line).
	 */
	public static void drawBorder(Graphics g, Dimension size, Color bg, Color frameColor, int borderSize, int top,
			int bottom, int left, int right, boolean shadowBottom, boolean shadowRight,
			boolean shadowCorner, boolean empty, Color shadowColor, int shadowSize) {
		drawBorder(g, size, bg, frameColor, borderSize, top != 0, bottom != 0, left != 0, right != 0, shadowBottom,
				shadowRight, shadowCorner, empty, shadowColor, shadowSize);
	}

	/**
	 * Fills the rectangle with lines of the pattern: 1 horizontal, 2 vertical, 3 diagonal up,
	 * 4 diagonal down, 5 cross, 6 diagonal cross; other styles fill it solid.
	 */
	public static void drawPattern(Graphics g, Rectangle rec, Color color, int style) {
		if (color == null)
			return;
		g.setColor(color);
		int step = 6;
		switch (style) {
			case 1: case 5:
				for (int y = rec.y; y < rec.y + rec.height; y += step)
					g.drawLine(rec.x, y, rec.x + rec.width, y);
				// Style 5 falls through to case 2 to add the vertical lines.
				if (style == 1)
					break;
			case 2:
				for (int x = rec.x; x < rec.x + rec.width; x += step)
					g.drawLine(x, rec.y, x, rec.y + rec.height);
				break;
			case 3: case 4: case 6:
				// Clipped to rec with its origin at rec's corner. d starts at -rec.height so the
				// diagonals also cover the left corners.
				Graphics c = g.create(rec.x, rec.y, rec.width, rec.height);
				for (int d = -rec.height; d < rec.width; d += step) {
					if (style != 4)
						c.drawLine(d, rec.height, d + rec.height, 0);
					if (style != 3)
						c.drawLine(d, 0, d + rec.height, rec.height);
				}
				c.dispose();
				break;
			default:
				g.fillRect(rec.x, rec.y, rec.width, rec.height);
		}
	}
}
