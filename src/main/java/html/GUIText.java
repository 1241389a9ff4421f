package html;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A run of text of a shown HTML page, in one font and colour, on one line. A run that is a link
 * is underlined in the link colour and follows its link when clicked. Part of the run may be
 * selected; the selection is drawn inverted.
 */
public class GUIText extends Component {
	String text;
	/** The width of the text in its font, in pixels. */
	int textWidth;

	private HTMLBrowser browser;
	private String href;
	private Color color;
	private int selectionStart;
	private int selectionLength;
	private boolean pressed;

	GUIText(HTMLBrowser browser, String text, Font font, Color color, String href) {
		this.browser = browser;
		this.text = text;
		this.color = color;
		this.href = href;
		setFont(font);
		FontMetrics fm = getFontMetrics(font);
		textWidth = fm.stringWidth(text);
		// Sized to the text's width and the font's line height, which getPreferredSize returns.
		setSize(textWidth, fm.getHeight());
		if (href != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// Only link runs get mouse events, so href is never null in processMouseEvent.
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		}
	}

	public String getText() {
		return text;
	}

	/** The link of the run, null when it is not a link. */
	public String getHref() {
		return href;
	}

	/** The index of the character at x pixels from the run's left edge. */
	public int indexAt(int x) {
		FontMetrics fm = getFontMetrics(getFont());
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			int cw = fm.charWidth(text.charAt(i));
			// The boundary lies at the middle of a character. With 10-pixel characters, x = 4
			// gives index 0 and x = 5 gives index 1; a point past the end gives the length.
			if (x < w + cw / 2)
				return i;
			w += cw;
		}
		return text.length();
	}

	/** The distance in pixels from the run's left edge to the character at the index. */
	public int offsetOf(int index) {
		return getFontMetrics(getFont()).stringWidth(text.substring(0, Math.max(0, Math.min(index, text.length()))));
	}

	/** Selects the whole run. */
	public void selected() {
		selected(0, text.length());
	}

	/** Selects length characters from start. */
	public void selected(int start, int length) {
		// Clamped into the text. For "abcdef", start 4 with length 5 selects "ef".
		selectionStart = Math.max(0, Math.min(start, text.length()));
		selectionLength = Math.max(0, Math.min(length, text.length() - selectionStart));
		repaint();
	}

	public void clearSelection() {
		selectionStart = 0;
		selectionLength = 0;
		repaint();
	}

	/** The selected characters, "" when none is. */
	public String getSelectedText() {
		return text.substring(selectionStart, selectionStart + selectionLength);
	}

	public Dimension getPreferredSize() {
		return getSize();
	}

	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics(getFont());
		int base = fm.getAscent();
		Color c = color;
		// A link's colour replaces the run's own colour: the active colour while pressed,
		// otherwise the one Hyperlinkable gives for href. A null colour paints black.
		if (href != null)
			c = pressed ? hyperlinkable().getALink() : hyperlinkable().getLink(href);
		g.setFont(getFont());
		g.setColor(c == null ? Color.black : c);
		g.drawString(text, 0, base);
		if (href != null)
			g.drawLine(0, base + 1, textWidth, base + 1);
		if (selectionLength > 0) {
			int x = fm.stringWidth(text.substring(0, selectionStart));
			int w = fm.stringWidth(text.substring(selectionStart, selectionStart + selectionLength));
			// XOR with white inverts the selected part; paint mode is restored so later drawing is
			// not inverted.
			g.setXORMode(Color.white);
			g.fillRect(x, 0, w, getSize().height);
			g.setPaintMode();
		}
	}

	private Hyperlinkable hyperlinkable() {
		return browser.hyperlinkable;
	}

	protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			hyperlinkable().showPrompt(href);
			break;
		case MouseEvent.MOUSE_EXITED:
			pressed = false;
			hyperlinkable().showPrompt("");
			repaint();
			break;
		case MouseEvent.MOUSE_PRESSED:
			pressed = true;
			repaint();
			break;
		case MouseEvent.MOUSE_RELEASED:
			// Leaving the run clears pressed, so pressing, moving out and releasing does not
			// follow the link.
			if (pressed) {
				pressed = false;
				follow();
			}
			break;
		}
		super.processMouseEvent(e);
	}

	/** Marks the link visited and shows its page. */
	void follow() {
		URL url;
		try {
			// A relative href is resolved against the page's base. A malformed one is only shown
			// in the prompt.
			url = new URL(hyperlinkable().getBase(), href);
		} catch (MalformedURLException ex) {
			hyperlinkable().showPrompt(href);
			return;
		}
		// hypervlink is told the href before hyperlink is given the URL.
		hyperlinkable().hypervlink(href);
		hyperlinkable().hyperlink(url);
	}
}
