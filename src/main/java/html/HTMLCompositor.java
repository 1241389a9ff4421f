/*
 * Lays a parsed node tree out as placed text components on a new GUIBody. compose resets the
 * shared layout state, then recurses through layout, element and text, which hand each word to
 * word. Words of one style collect in run. flushRun turns run into a GUIText on the pending line.
 * endLine aligns that line on one baseline, adds it to the body and to textObjects, and moves y
 * down. Elements change a copied Style, so a change ends with the element.
 */
package html;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Lays a parsed page out into a body at the browser's content width: text flows word by word
 * into lines, each run of one style on a line becoming one text component; block elements
 * (paragraphs, headings, lists, table rows ...) start new lines; rules, anchors and the title are
 * passed on. Tables are read row by row, their cells side by side.
 */
public class HTMLCompositor {
	/** Points of the HTML font sizes 1 to 7. */
	private static final int[] SIZES = { 8, 10, 12, 14, 18, 24, 36 };
	/**
	 * Tags that end the current line before their content and again after it.
	 */
	private static final String[] BLOCKS = { "p", "div", "center", "blockquote", "ul", "ol", "dl", "dt", "dd",
			"table", "tr", "address", "form", "h1", "h2", "h3", "h4", "h5", "h6", "pre", "li" };
	private static final int MARGIN = 8;
	private static final int INDENT = 24;

	private HTMLBrowser browser;
	private GUIBody body;
	private int width;
	/**
	 * left is where lines start at the present indent, x the pen position on the line being built,
	 * and y the top of that line.
	 */
	private int left;
	private int x;
	private int y;
	/** The runs of the line being laid out. */
	private Vector line = new Vector();
	private StringBuffer run = new StringBuffer();
	private Style runStyle;
	private int runX;
	/**
	 * True at a line start and right after a space, so text adds at most one space between words
	 * and none at a line start.
	 */
	private boolean lineHasSpace = true;

	/** The style text is shown in; each element may change it for its content. */
	private static class Style implements Cloneable {
		String face = "Serif";
		int size = 3;
		boolean bold;
		boolean italic;
		boolean pre;
		Color color = Color.black;
		String href;

		Style copy() {
			try {
				return (Style) clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
		}

		Font font() {
			// The size is clamped to 1..7 before SIZES is indexed: size 9 gives 36 points, and
			// size 0 gives 8.
			return new Font(face, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0),
					SIZES[Math.max(1, Math.min(7, size)) - 1]);
		}

		boolean same(Style s) {
			return s != null && face.equals(s.face) && size == s.size && bold == s.bold && italic == s.italic
					&& color.equals(s.color) && (href == null ? s.href == null : href.equals(s.href));
		}
	}

	public HTMLCompositor(HTMLBrowser browser) {
		this.browser = browser;
	}

	public void compose(HTMLBaseFont page) {
		browser.startCompose();
		browser.clearTextObjects();
		body = new GUIBody(browser);
		width = Math.max(INDENT * 4, browser.contentWidth);
		left = MARGIN;
		x = left;
		y = MARGIN;
		line.removeAllElements();
		run.setLength(0);
		if (page.getTitle() != null && page.getTitle().length() > 0)
			browser.hyperlinkable.setTitle(page.getTitle());
		layout(page, new Style());
		endLine();
		body.setSize(width, y + MARGIN);
		browser.setBody(body);
		browser.endCompose();
	}

	private void layout(HTMLBaseFont node, Style style) {
		for (int i = 0; i < node.children.size(); i++) {
			HTMLBaseFont child = (HTMLBaseFont) node.children.elementAt(i);
			if (child.tag == null)
				text(child.text, style);
			else
				element(child, style);
		}
	}

	private void element(HTMLBaseFont e, Style style) {
		String tag = e.tag;
		// Changes go to the copy s, so they reach this element's content only; br and basefont use
		// the parent's style instead.
		Style s = style.copy();
		boolean block = contains(BLOCKS, tag);
		int oldLeft = left;
		if (tag.equals("br")) {
			breakLine(style);
			return;
		}
		if (tag.equals("hr")) {
			endLine();
			y += 4;
			// The rule is 2 pixels high, 4 below the ended line, and runs from left to MARGIN
			// short of the width; the next line starts 8 below its top.
			body.addRule(new Rectangle(left, y, width - left - MARGIN, 2));
			y += 8;
			return;
		}
		if (tag.equals("img")) {
			String alt = e.getAttribute("alt");
			if (alt != null && alt.length() > 0)
				text("[" + alt + "]", style);
			return;
		}
		if (tag.equals("body")) {
			Color c = HTMLColor.getColor(e.getAttribute("text"));
			if (c != null)
				s.color = c;
			Color bg = HTMLColor.getColor(e.getAttribute("bgcolor"));
			if (bg != null)
				body.setBackground(bg);
			Color link = HTMLColor.getColor(e.getAttribute("link"));
			if (link != null)
				browser.linkColor = link;
			Color vlink = HTMLColor.getColor(e.getAttribute("vlink"));
			if (vlink != null)
				browser.visitedLinkColor = vlink;
			Color alink = HTMLColor.getColor(e.getAttribute("alink"));
			if (alink != null)
				browser.activeLinkColor = alink;
		} else if (tag.equals("b") || tag.equals("strong") || tag.equals("th") || tag.equals("dt")) {
			s.bold = true;
		} else if (tag.equals("i") || tag.equals("em") || tag.equals("cite") || tag.equals("var")
				|| tag.equals("address")) {
			s.italic = true;
		} else if (tag.equals("tt") || tag.equals("code") || tag.equals("kbd") || tag.equals("samp")) {
			s.face = "Monospaced";
		} else if (tag.equals("pre")) {
			s.face = "Monospaced";
			s.pre = true;
		} else if (tag.equals("big")) {
			s.size++;
		} else if (tag.equals("small")) {
			s.size--;
		} else if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
			s.bold = true;
			// Headings get size 7 minus their digit, clamped: h1 gives 6 (24 points), h3 gives 4
			// (14 points), h6 gives 1 (8 points).
			s.size = 7 - Math.max(1, Math.min(6, tag.charAt(1) - '0'));
		} else if (tag.equals("font") || tag.equals("basefont")) {
			String size = e.getAttribute("size");
			if (size != null) {
				try {
					size = size.trim();
					// A leading sign makes the size relative: from size 3, "+2" gives 5 (18
					// points) and "-1" gives 2. A plain number sets the size.
					if (size.startsWith("+"))
						s.size += Integer.parseInt(size.substring(1));
					else if (size.startsWith("-"))
						s.size -= Integer.parseInt(size.substring(1));
					else
						s.size = Integer.parseInt(size);
				} catch (NumberFormatException ex) {
					// a size that is not a number leaves the size as it was
				}
			}
			Color c = HTMLColor.getColor(e.getAttribute("color"));
			if (c != null)
				s.color = c;
			if (e.getAttribute("face") != null)
				s.face = e.getAttribute("face");
			if (tag.equals("basefont")) {
				// basefont has no content, so it writes into the parent's style object; the new
				// size, colour and face then apply to the siblings that follow it.
				style.size = s.size;
				style.color = s.color;
				style.face = s.face;
				return;
			}
		} else if (tag.equals("a")) {
			String name = e.getAttribute("name");
			if (name == null)
				name = e.getAttribute("id");
			if (name != null)
				body.addAnchor(name, x, y);
			if (e.getAttribute("href") != null)
				s.href = e.getAttribute("href");
		} else if (tag.equals("ul") || tag.equals("ol") || tag.equals("blockquote") || tag.equals("dd")) {
			left += INDENT;
		}
		if (block) {
			endLine();
			if (tag.equals("p") || tag.startsWith("h") || tag.equals("ul") || tag.equals("ol")
					|| tag.equals("blockquote") || tag.equals("pre") || tag.equals("table"))
				y += s.font().getSize() / 2;
			x = left;
		}
		if (tag.equals("li")) {
			text(listMark(e), s);
		} else if (tag.equals("td") || tag.equals("th")) {
			text(" ", s);
		}
		layout(e, s);
		if (block || tag.equals("ul") || tag.equals("ol")) {
			endLine();
			left = oldLeft;
			x = left;
		}
	}

	/** "1. " for an item of an ordered list, a bullet for any other. */
	private static String listMark(HTMLBaseFont item) {
		// Counts the li children of an ol up to and including this item, skipping other nodes, so
		// the third li gives "3. ".
		HTMLBaseFont list = item.parent;
		if (list != null && "ol".equals(list.tag)) {
			int n = 0;
			for (int i = 0; i < list.children.size(); i++) {
				HTMLBaseFont c = (HTMLBaseFont) list.children.elementAt(i);
				if ("li".equals(c.tag))
					n++;
				if (c == item)
					break;
			}
			return n + ". ";
		}
		return "\u2022 ";
	}

	private void text(String text, Style style) {
		if (style.pre) {
			int start = 0;
			int nl;
			while ((nl = text.indexOf('\n', start)) >= 0) {
				word(text.substring(start, nl).replace('\r', ' '), style);
				breakLine(style);
				start = nl + 1;
			}
			word(text.substring(start), style);
			return;
		}
		int i = 0;
		int len = text.length();
		while (i < len) {
			if (Character.isWhitespace(text.charAt(i))) {
				// A run of whitespace becomes one space, or none after a space or at a line start.
				// For example, "a  \n b" gives the words "a", " " and "b".
				if (!lineHasSpace)
					word(" ", style);
				while (i < len && Character.isWhitespace(text.charAt(i)))
					i++;
			} else {
				int start = i;
				while (i < len && !Character.isWhitespace(text.charAt(i)))
					i++;
				word(text.substring(start, i), style);
			}
		}
	}

	/** Adds a word (or a space) to the line, starting a new line when it does not fit. */
	private void word(String w, Style style) {
		if (w.length() == 0)
			return;
		boolean space = w.equals(" ");
		if (!style.same(runStyle))
			flushRun();
		int ww = body.getFontMetrics(style.font()).stringWidth(w);
		// Only a word that overflows a line already holding something wraps. With width 400, x 380
		// and a 30-pixel word, 410 > 392 ends the line. A word too wide for an empty line is
		// placed anyway, and spaces and pre text never wrap.
		if (!space && !style.pre && x + ww > width - MARGIN && (line.size() > 0 || run.length() > 0)) {
			endLine();
		}
		if (space && x == left)
			return;
		if (run.length() == 0) {
			runStyle = style.copy();
			runX = x;
		}
		run.append(w);
		x += ww;
		lineHasSpace = space;
	}

	private void flushRun() {
		if (run.length() == 0)
			return;
		GUIText t = new GUIText(browser, run.toString(), runStyle.font(), runStyle.color, runStyle.href);
		t.setLocation(runX, y);
		line.addElement(t);
		run.setLength(0);
		// A null runStyle fails the next word's same check, so that word opens a new run in its
		// own style.
		runStyle = null;
	}

	/** Ends the line: its runs are lined up on one baseline and placed on the body. */
	private void endLine() {
		flushRun();
		if (line.isEmpty()) {
			x = left;
			lineHasSpace = true;
			return;
		}
		int ascent = 0;
		int descent = 0;
		for (int i = 0; i < line.size(); i++) {
			GUIText t = (GUIText) line.elementAt(i);
			java.awt.FontMetrics fm = t.getFontMetrics(t.getFont());
			ascent = Math.max(ascent, fm.getAscent());
			// This descent includes the font's leading, so the line's height is the largest ascent
			// plus the largest height below the baseline.
			descent = Math.max(descent, fm.getHeight() - fm.getAscent());
		}
		for (int i = 0; i < line.size(); i++) {
			GUIText t = (GUIText) line.elementAt(i);
			// Each component is lowered by the line's ascent minus its own, so all baselines meet.
			// With ascents 22 and 11, the smaller text moves down 11 pixels.
			int ty = y + ascent - t.getFontMetrics(t.getFont()).getAscent();
			t.setLocation(t.getLocation().x, ty);
			body.add(t);
			browser.textObjects.addElement(new TextInfo(t.getLocation().x, ty, t));
		}
		line.removeAllElements();
		y += ascent + descent;
		x = left;
		lineHasSpace = true;
	}

	/** A line break: an empty line still takes the height of the font. */
	private void breakLine(Style style) {
		flushRun();
		// A break on an empty line still moves down one font height, so consecutive br elements
		// leave blank lines.
		if (line.isEmpty())
			y += body.getFontMetrics(style.font()).getHeight();
		else
			endLine();
		x = left;
	}

	private static boolean contains(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return true;
		}
		return false;
	}
}
