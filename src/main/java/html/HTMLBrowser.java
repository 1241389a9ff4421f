/*
 * Shows HTML pages in a scrolling panel: load records the URL, stream and scroll offsets in
 * fields, has the parser turn the input into a document, and compose hands that document to the
 * compositor at the current content width. Navigation keeps two stacks of HistoryInfo entries,
 * history with the shown page on top and forwardHistory for pages left by backward, and the
 * current scroll position is saved into the top entry before leaving it. Text search and mouse
 * selection walk the textObjects list, remembering start and end objects and character ranges so
 * the next find continues past the last match and Ctrl+C can copy the selection. Painting goes
 * through an offscreen image, and an optional status window receives progress, prompts, tips and
 * the enabled state of the navigation actions.
 */
package html;

import guitools.swing.dialog.ShowMessageDialog;
import guitools.toolkit.Find;
import guitools.toolkit.ScrollPanel;
import guitools.toolkit.StdWindow;
import guitools.toolkit.Unit;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

import jet.JDesgResource;
import jet.JResource;
import jet.util.JavaEnv;

public class HTMLBrowser extends ScrollPanel implements Hyperlinkable, Find
{
    /**
     * Character range selected in startText; endSelectionStart and endSelectionLength give the
     * range in endText, and both pairs are equal when the selection lies in one text object.
     */
    private int selectionStart;
    private int selectionLength;
    private int endSelectionStart;
    private int endSelectionLength;
	private StdWindow statusWindow;
	/**
	 * Link names recorded by hypervlink, each once; getLink colours these with visitedLinkColor.
	 */
	private Vector visitedLinks = new Vector();
	/**
	 * The top entry is the page shown; updateTrigger enables backward only with more than one
	 * entry, since backward pops the top and reloads the one beneath.
	 */
	private Stack history = new Stack();
	/**
	 * Entries popped by backward, emptied whenever a new location is visited.
	 */
	private Stack forwardHistory = new Stack();
	/**
	 * Text objects in the order find and selection walk them; a selection covers startText,
	 * endText and every entry between them.
	 */
	Vector textObjects = new Vector();
	/**
	 * First and last text objects of the current selection or match, both null when there is none.
	 */
	private TextInfo startText;
	private TextInfo endText;
    static final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	private GUIBody page;
	HTMLCompositor compositor = new HTMLCompositor(this);
	HTMLParser parser = new HTMLParser(this);
	/**
	 * True when the load follows a link or new location, so endCompose jumps to the URL's anchor
	 * instead of restoring scrollX and scrollY.
	 */
	boolean freshLoad;
	/**
	 * Current scroll offsets, kept by the scroll callbacks and preset by load so endCompose can
	 * restore them.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Width available at the last compose: the panel width minus the scrollbar width.
	 */
	int contentWidth;
	private URL homeUrl;
	URL currentUrl;
	/**
	 * Cleared by every load; getBase falls back to currentUrl while it is null.
	 */
	URL baseUrl;
	/**
	 * Stream of the current page; after load it is null for pages read from their URL, and
	 * otherwise a ByteArrayInputStream that reload and history entries can read again.
	 */
	InputStream currentStream;
    /**
     * Parsed page; compose and recompose do nothing while it is null.
     */
    private HTMLBaseFont document;
	/**
	 * Receiver of hyperlink callbacks, this browser unless setHyperlinkables names another.
	 */
	Hyperlinkable hyperlinkable = this;

	Color linkColor = HTMLColor.Blue;
	Color activeLinkColor = HTMLColor.Red;
	Color visitedLinkColor = new Color(64, 16, 128);

	/**
	 * Back buffer for screen painting, recreated when the panel size changes.
	 */
	Image offscreenImage;
    /**
     * Suppresses only the message dialog in warnning; the status window is still reset.
     */
    boolean nowarn;
    ScrollListener scrollListener;

	public HTMLBrowser()
	{
		init();
	}

	public HTMLBrowser(LayoutManager layout)
	{
		super(layout);
		init();
	}

	public HTMLBrowser(int scrollbarDisplayPolicy)
	{
		super(scrollbarDisplayPolicy);
		init();
	}

	public HTMLBrowser(LayoutManager layout, int scrollbarDisplayPolicy)
	{
		super(layout, scrollbarDisplayPolicy);
		init();
	}

	public void setLocation(URL url) throws IOException
	{
		// A null stream makes load open the URL itself.
		setLocation(url, null);
	}

	public void setLocation(URL url, InputStream in) throws IOException
	{
		// Save the scroll position of the page being left, so backward or forward can return to
		// it.
		if (!history.empty()) {
			HistoryInfo hinfo = (HistoryInfo) history.peek();
			hinfo.setLocation(getValue(0), getValue(1));
		}

		// A failing load throws here, after warning, so the history stays unchanged.
		load(url, in, true, 0, 0);

		forwardHistory.removeAllElements();
		// currentStream is read after load, which may have replaced the given stream with a
		// reusable copy.
		HistoryInfo hinfo = new HistoryInfo(0, 0, url, currentStream);
		// An entry equal to the new one is dropped with everything above it; e.g. history A, B, C
		// and a visit to B leaves A, B.
		int index = history.indexOf(hinfo);
		if (index != -1) {
			for (int i = history.size() - 1; i >= index; i--) {
				history.removeElementAt(i);
			}
		}
		history.push(hinfo);
		updateTrigger();
	}

    public boolean isNowarn()
    {
        return nowarn;
    }

    public void setNowarn(boolean nowarn)
    {
        this.nowarn = nowarn;
    }

	@Override
	public void warnning(IOException e)
	{
        if (!nowarn) {
            ShowMessageDialog.showMessageDialog(this,
                                                JResource.getMessage("HTML_0", e.getMessage()),
                                                JDesgResource.getMessage("MESSAGE"));
        }
		if (statusWindow != null) {
			statusWindow.stopProgress("progress");
			statusWindow.setBusy(false);
		}
	}

	public void setStdWindow(StdWindow window)
	{
		this.statusWindow = window;
	}

	public void setHyperlinkables(Hyperlinkable hyperlinkable)
	{
		// Null restores the browser itself as the receiver.
		this.hyperlinkable = (hyperlinkable == null) ? this : hyperlinkable;
	}

	@Override
	public void setHome(URL url)
	{
		this.homeUrl = url;
	}

	@Override
	public URL getHome()
	{
		return homeUrl;
	}

	@Override
	public void hypervlink(String name)
	{
		if (!visitedLinks.contains(name)) {
			visitedLinks.addElement(name);
		}
	}

	@Override
	public Vector getHypervlink()
	{
		// Returns a copy, so changes by the caller do not alter the visited set.
		return (Vector) visitedLinks.clone();
	}

	@Override
	public void hyperlink(URL base)
	{
		boolean success = false;

		if (!history.empty()) {
			HistoryInfo hinfo = (HistoryInfo) history.peek();
			hinfo.setLocation(getValue(0), getValue(1));
		}

		// sameFile ignores the anchor, so page.html#a and page.html#b count as the same file.
		if (sameFile(currentUrl, base)) {
			String refs = base.getRef();
			if (refs != null) {
				success = hyperlink(base, refs);
			}
		} else {
			try {
				load(base, null, true, 0, 0);
				success = true;
			} catch (IOException ex) {
				success = false;
			}
		}

		if (success) {
			forwardHistory.removeAllElements();
			HistoryInfo hinfo = new HistoryInfo(0, 0, base, currentStream);
			int index = history.indexOf(hinfo);
			if (index != -1) {
				for (int i = history.size() - 1; i >= index; i--) {
					history.removeElementAt(i);
				}
			}
			history.push(hinfo);
		}
		updateTrigger();
	}

	/**
	 * Works like hyperlink(URL), but passes the given stream to load and keeps the page it read in
	 * the history entry, so reloading shows the same page again.
	 */
	public void hyperlink(URL base, InputStream in)
	{
		boolean success = false;

		if (!history.empty()) {
			HistoryInfo hinfo = (HistoryInfo) history.peek();
			hinfo.setLocation(getValue(0), getValue(1));
		}

		if (sameFile(currentUrl, base)) {
			String refs = base.getRef();
			if (refs != null) {
				success = hyperlink(base, refs);
			}
		} else {
			try {
				load(base, in, true, 0, 0);
				success = true;
			} catch (IOException ex) {
				success = false;
			}
		}

		if (success) {
			forwardHistory.removeAllElements();
			HistoryInfo hinfo = new HistoryInfo(0, 0, base, currentStream);
			int index = history.indexOf(hinfo);
			if (index != -1) {
				for (int i = history.size() - 1; i >= index; i--) {
					history.removeElementAt(i);
				}
			}
			history.push(hinfo);
		}
		updateTrigger();
	}

	@Override
	public URL getBase()
	{
		// Prefers a base set after parsing and falls back to the page's own URL.
		return (baseUrl == null) ? currentUrl : baseUrl;
	}

	@Override
	public Color getLink(String name)
	{
		// A null name always gets the unvisited colour.
		return (name == null || !visitedLinks.contains(name)) ? linkColor : visitedLinkColor;
	}

	@Override
	public Color getALink()
	{
		return activeLinkColor;
	}

	protected void load(URL currentUrl, InputStream in, boolean freshLoad, int scrollX, int scrollY) throws IOException
	{
		// Fields are set before parsing so that compose and endCompose see the new page's URL,
		// mode and offsets.
		try {
			this.currentUrl = currentUrl;
			this.baseUrl = null;
			this.currentStream = in;
			this.freshLoad = freshLoad;
			this.scrollX = scrollX;
			this.scrollY = scrollY;
			if (in == null) {
				in = currentUrl.openStream();
			} else if (in instanceof ByteArrayInputStream) {
				// a kept page is read again from its start
				in.reset();
			} else {
				// A given stream can be read only once, so its bytes are kept for reload and the
				// history.
				try (InputStream given = in) {
					in = currentStream = new ByteArrayInputStream(given.readAllBytes());
				}
			}
			document = parser.parse(currentUrl, in);
			// Parse first, then lay out the new document at the current width.
			compose();
		} catch (IOException ex) {
			// Warn, then rethrow so callers leave their history unchanged.
			warnning(ex);
			throw ex;
		}
	}

	protected void updateTrigger()
	{
		if (statusWindow != null) {
			statusWindow.setEnabled("backward", history.size() > 1);
			statusWindow.setEnabled("forward", !forwardHistory.empty());
			statusWindow.setEnabled("reload", !history.empty());
			statusWindow.setEnabled("home", (homeUrl != null));
			statusWindow.setEnabled("search", !history.empty() || !forwardHistory.empty());
		}
	}

	public boolean hyperlink(URL url, String anchor)
	{
		boolean success = false;
		if (anchor == null || page == null) {
			setValue(0, scrollX);
			setValue(1, scrollY);
		} else {
			Point point = page.searchAnchor(anchor);
			if (point != null) {
				success = true;
				setValue(0, point.x);
				setValue(1, point.y);
				currentUrl = url;
			}
		}
		return success;
	}

	public void backward()
	{
		if (!history.isEmpty()) {
			HistoryInfo hinfo = (HistoryInfo) history.pop();
			hinfo.setLocation(getValue(0), getValue(1));
			forwardHistory.push(hinfo);

			hinfo = (HistoryInfo) history.peek();
			reload(hinfo);
		}
	}

	public void forward()
	{
		if (!forwardHistory.empty()) {
			HistoryInfo hinfo = (HistoryInfo) history.peek();
			hinfo.setLocation(getValue(0), getValue(1));

			hinfo = (HistoryInfo) forwardHistory.pop();
			history.push(hinfo);

			reload(hinfo);
		}
	}

	public void reload()
	{
		if (currentUrl != null) {
			try {
				load(currentUrl, currentStream, false, scrollX, scrollY);
			} catch (IOException ex) {}
		}
	}

	public void home()
	{
		if (homeUrl != null) {
			try {
				setLocation(homeUrl);
			} catch (IOException ex) {
			}
		}
	}

	protected void reload(HistoryInfo hinfo)
	{
		if (sameFile(currentUrl, hinfo.url)) {
			String ref = hinfo.url.getRef();
			if (ref != null) {
				hyperlink(hinfo.url, ref);
			} else {
				setValue(0, hinfo.x);
				setValue(1, hinfo.y);
			}
		} else {
			try {
				// When the page being left was reached through an anchor, the new page opens at
				// 0,0 rather than the entry's saved position.
				if (currentUrl.getRef() == null) {
					load(hinfo.url, hinfo.stream, false, hinfo.x, hinfo.y);
				} else {
					load(hinfo.url, hinfo.stream, false, 0, 0);
				}
			} catch (IOException ex) {}
		}
		updateTrigger();
	}

	protected static final boolean sameFile(URL url1, URL url2)
	{
		if (url1 == null || url2 == null || url1.getPort() != url2.getPort()) {
			return false;
		} else {
			String prot1 = url1.getProtocol();
			String prot2 = url2.getProtocol();
			if ((prot1 == null && prot2 != null)
				|| (prot1 != null && prot2 == null)
				|| (prot1 != null && prot2 != null && !prot1.equals(prot2))) {
				return false;
			}

			String host1 = url1.getHost();
			String host2 = url2.getHost();
			if ((host1 == null && host2 != null)
				|| (host1 != null && host2 == null)
				|| (host1 != null && host2 != null && !host1.equals(host2))) {
				return false;
			}

			String file1 = url1.getFile().replace('/', '\\');
			String file2 = url2.getFile().replace('/', '\\');
			if ((file1 == null && file2 != null)
				|| (file1 != null && file2 == null)
				|| (file1 != null && file2 != null && !file1.equals(file2))) {
				return false;
			} else {
				return true;
			}
		}
	}

	protected static final boolean sameURL(URL url1, URL url2)
	{
		if (!sameFile(url1, url2)) {
			return false;
		} else {
			String ref1 = url1.getRef();
			String ref2 = url2.getRef();
			if ((ref1 == null && ref2 != null)
				|| (ref1 != null && ref2 == null)
				|| (ref1 != null && ref2 != null && !ref1.equals(ref2))) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean findNext(String text, boolean matchWord, boolean caseSensitive, boolean searchBackward)
	{
		return find(text, matchWord, caseSensitive, searchBackward);
	}

	@Override
	public void endFind()
	{
		statusWindow.setEnabled("search", !history.empty() || !forwardHistory.empty());
	}

	protected void clearTextObjects()
	{
		textObjects.removeAllElements();
		startText = null;
		endText = null;
        selectionStart = 0;
        selectionLength = 0;
        endSelectionStart = 0;
        endSelectionLength = 0;
	}

	protected void clearSelected()
	{
		if (startText != null && endText != null) {
			startText.guiText.clearSelection();
			endText.guiText.clearSelection();
			int start = textObjects.indexOf(startText) + 1;
			int end = textObjects.indexOf(endText);
			for (int i = start; i < end; i++) {
				TextInfo info = (TextInfo) textObjects.elementAt(i);
				info.guiText.clearSelection();
			}
            selectionStart = 0;
            selectionLength = 0;
            endSelectionStart = 0;
            endSelectionLength = 0;
		}
	}

	protected boolean find(String text, boolean matchWord,
						   boolean caseSensitive, boolean searchBackward)
	{
		TextInfo textInfo = null;
		int index = -1;
		if (!textObjects.isEmpty()) {
			if (!caseSensitive) {
				// The pattern is lower-cased here; search also receives the flag.
				text = text.toLowerCase();
			}

			if (searchBackward) {
				TextInfo firstInfo = (TextInfo) textObjects.elementAt(0);
				TextInfo startInfo;
				int start;
				// No selection, or one in the first object, restarts backward from the end of the
				// last object.
				if (startText == null || startText == firstInfo) {
					startInfo = (TextInfo) textObjects.elementAt(textObjects.size() - 1);
					start = -1;
				} else if ((start = selectionStart - 1) <= 0) {
					startInfo = (TextInfo) textObjects.elementAt(textObjects.indexOf(startText) - 1);
					start = -1;
				} else {
					startInfo = startText;
				}

				for (int i = textObjects.indexOf(startInfo);
					 i >= textObjects.indexOf(firstInfo);
					 i--) {
					textInfo = (TextInfo) textObjects.elementAt(i);
					index = textInfo.search(text, matchWord, caseSensitive, searchBackward, (startInfo == textInfo) ? start : -1);
					if (index != -1) {
						break;
					}
				}
			} else {
				TextInfo lastInfo = (TextInfo) textObjects.elementAt(textObjects.size() - 1);
				TextInfo startInfo;
				int start;
				// No selection, or one in the last object, restarts forward from the first object.
				if (endText == null || endText == lastInfo) {
					startInfo = (TextInfo) textObjects.elementAt(0);
					start = -1;
				} else if ((start = endSelectionStart + endSelectionLength + 1) >= endText.guiText.text.length()) {
					startInfo = (TextInfo) textObjects.elementAt(textObjects.indexOf(endText) + 1);
					start = -1;
				} else {
					startInfo = endText;
				}

				for (int i = textObjects.indexOf(startInfo);
					 i <= textObjects.indexOf(lastInfo);
					 i++) {
					textInfo = (TextInfo) textObjects.elementAt(i);
					index = textInfo.search(text, matchWord, caseSensitive, searchBackward, (startInfo == textInfo) ? start : -1);
					if (index != -1) {
						break;
					}
				}
			}

			// A miss keeps the old selection and returns false.
			if (index != -1) {
				clearSelected();
				startText = textInfo;
				endText = textInfo;
                selectionStart = index;
                // The length of the pattern as searched, after any lower-casing.
                selectionLength = text.length();
                endSelectionStart = selectionStart;
                endSelectionLength = selectionLength;
				Point point = textInfo.selected(index, text.length());
				showPoint(point, textInfo.guiText.textWidth, textInfo.guiText.getSize().height);
			}
		}

		return index != -1;
	}

	void showPoint(Point point, int width, int height)
	{
		Point parent = page.getLocation();
		Dimension size = getClientSize();
		point.translate(parent.x, parent.y);
		if (point.x + width > size.width) {
			point.x = size.width - width;
		}
		if (point.y + height > size.height) {
			point.y = size.height - height;
		}
		if (point.x < 0) {
			point.x = 0;
		}
		if (point.y < 0) {
			point.y = 0;
		}
		point.translate(-parent.x, -parent.y);

		setValue(0, point.x);
		setValue(1, point.y);
		repaint();
	}

	@Override
	public void select(int startX, int startY, int endX, int endY)
	{
		TextInfo startTextInfo;
		TextInfo endTextInfo;

		if (!textObjects.isEmpty()) {
			Point parent = page.getLocation();
			Dimension size = getClientSize();

			int tmp;
			if ((tmp = parent.x + endX) < 0) {
				setValue(0, endX);
			} else if (tmp > size.width - 20) {
				setValue(0, endX - (size.width - 20));
			}
			if ((tmp = parent.y + endY) < 0) {
				setValue(1, endY);
			} else if (tmp > size.height - 20) {
				setValue(1, endY - (size.height - 20));
			}

			Rectangle rect = page.getBounds();
			// Turns width and height into the inclusive right and bottom edges of the page.
			rect.width += rect.x - 1;
			rect.height += rect.y - 1;
			if (startX < rect.x) {
				startX = rect.x;
			} else if (startX > rect.width) {
				startX = rect.width;
			}
			if (endX < rect.x) {
				endX = rect.x;
			} else if (endX > rect.width) {
				endX = rect.width;
			}

			if (startY < rect.y) {
				startY = rect.y;
			} else if (startY > rect.height) {
				startY = rect.height;
			}
			if (endY < rect.y) {
				endY = rect.y;
			} else if (endY > rect.height) {
				endY = rect.height;
			}

			// Order the points so the start is the upper left corner.
			if (startX > endX) {
				tmp = startX;
				startX = endX;
				endX = tmp;
			}
			if (startY > endY) {
				tmp = startY;
				startY = endY;
				endY = tmp;
			}

			Component component = getComponentAt(startX, startY, page);
			if (component instanceof GUIText) {
				// Finds the list entry equal to a TextInfo built around the component under the
				// point.
				startTextInfo = (TextInfo) textObjects.elementAt(textObjects.indexOf(new TextInfo(0, 0, (GUIText) component)));
			} else {
				// Off text, the start is the first object below startY, or the first object when
				// none is.
				tmp = 0;
				startTextInfo = (TextInfo) textObjects.elementAt(tmp);
				for (int i = 0; i < textObjects.size(); i++) {
					TextInfo textInfo = (TextInfo) textObjects.elementAt(i);
					if (textInfo.y > startY) {
						startTextInfo = textInfo;
						break;
					}
				}
			}

			component = getComponentAt(endX, endY, page);
			if (component instanceof GUIText) {
				endTextInfo = (TextInfo) textObjects.elementAt(textObjects.indexOf(new TextInfo(0, 0, (GUIText) component)));
			} else {
				// Off text, the end is the last object above endY, or the start object when none
				// is.
				tmp = textObjects.size();
				endTextInfo = startTextInfo;
				for (int i = tmp - 1; i >= 0; i--) {
					TextInfo textInfo = (TextInfo) textObjects.elementAt(i);
					textInfo.guiText.getSize();
					if (textInfo.y < endY) {
						endTextInfo = textInfo;
						break;
					}
				}
			}

			select(startTextInfo, endTextInfo, startX, endX);
			repaint();
		}
	}

	public Component getComponentAt(int x, int y, Container container)
	{
		Component component;
		for (component = container.getComponentAt(x, y);
			 container != component && component instanceof Container;
			 component = container.getComponentAt(x, y)) {
			container = (Container) component;
			Point location = container.getLocation();
			x -= location.x;
			y -= location.y;
		}

		return component;
	}

	protected void select(TextInfo startTextInfo, TextInfo endTextInfo, int startX, int endX)
	{
		clearSelected();
		startText = startTextInfo;
		endText = endTextInfo;
		selectionStart = startTextInfo.guiText.indexAt(startX - startTextInfo.x);
		endSelectionStart = endTextInfo.guiText.indexAt(endX - endTextInfo.x);
		if (startTextInfo.equals(endTextInfo)) {
			selectionLength = endSelectionStart - selectionStart;
            endSelectionStart = selectionStart;
            endSelectionLength = selectionLength;
		} else {
			// Across objects the start object is selected to its end and the end object from 0: a
			// 10-character start from 6 gives length 4, an end index 3 gives 0 to 3.
			selectionLength = startTextInfo.guiText.text.length() - selectionStart;
			endSelectionLength = endSelectionStart;
            endSelectionStart = 0;
		}
		startText.selected(selectionStart, selectionLength);
		endText.selected(endSelectionStart, endSelectionLength);

		int start = textObjects.indexOf(startText) + 1;
		int end = textObjects.indexOf(endText);
		// Objects between start and end are selected whole.
		for (int i = start; i < end; i++) {
			TextInfo info = (TextInfo) textObjects.elementAt(i);
			info.guiText.selected();
		}
	}

	@Override
	public void showPrompt(String message)
	{
		if (statusWindow != null) {
			if (!statusWindow.isBusy()) {
				String tip = (message == null)
					? currentUrl.toExternalForm()
					: (message.length() == 0)
					? JDesgResource.getLabel("ready")
					: message;
				statusWindow.setText("prompt", tip);
			}
		}
	}

	@Override
	public void showTip(int x, int y, String message)
	{
		if (statusWindow != null) {
			// Shows a tip only when none is open and the window is not busy.
			if (!statusWindow.isBusy() && !statusWindow.isVisibleTipWin()) {
				statusWindow.showTipWin(x, y, message);
			}
		}
	}

	@Override
	public void hideTip()
	{
		if (statusWindow != null) {
			statusWindow.hideTipWin();
		}
	}

	@Override
	public void setTitle(String title)
	{
		if (statusWindow != null) {
			statusWindow.setTitle(title);
		}
	}

	public GUIBody getPage()
	{
		return page;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height)
	{
		Rectangle rect = getBounds();
		x = (x < 0) ? 0 : x;
		y = (y < 0) ? 0 : y;
		width += x;
		height += y;
		width = (width > rect.width) ? rect.width : width;
		height = (height > rect.height) ? rect.height : height;
		width -= x;
		height -= y;

		if (width > 0 && height > 0) {
			Graphics g;
			try {
				// getGraphics may fail or return null while the panel is not displayable; painting
				// is then skipped.
				g = getGraphics();
			} catch (Exception ex) {
				g = null;
			}
			if (g != null) {
				try {
					g.clipRect(x, y, width, height);
					paint(g);
				} finally {
					g.dispose();
				}
			}
		}
	}

	@Override
	public void paint(Graphics g)
	{
		// Printing paints the children directly, without the back buffer.
		if ((g instanceof PrintGraphics) || JavaEnv.isPrinter(g)) {
			super.paint(g);
		} else {
			// On screen the clip area is refreshed in the offscreen image, which is then copied
			// whole; with no clip the panel is painted directly.
			Rectangle rect = g.getClipRect();
			if (rect != null) {
				updateImage(rect.x, rect.y, rect.width, rect.height);
				if (offscreenImage != null) {
					g.drawImage(offscreenImage, 0, 0, this);
				}
			} else {
				Dimension size = getSize();
				g.setColor(getBackground());
				g.fillRect(0, 0, size.width, size.height);
				super.paint(g);
			} 
		}
	}

	protected void updateImage(int x, int y, int width, int height)
	{
		Dimension size = getSize();
		if (offscreenImage == null
			|| offscreenImage.getWidth(this) != size.width
			|| offscreenImage.getHeight(this) != size.height) {
			if (size.width > 0 && size.height > 0) {
				offscreenImage = createImage(size.width, size.height);
				x = y = 0;
				width = size.width;
				height = size.height;
			}
		}

		if (offscreenImage != null) {
			Graphics graphics = offscreenImage.getGraphics();
			try {
				graphics.clipRect(x, y, width, height);
				graphics.setColor(getBackground());
				graphics.fillRect(x, y, width, height);
				super.paint(graphics);
			} finally {
				graphics.dispose();
			}
		}
	}

	@Override
	protected void processComponentEvent(ComponentEvent e)
	{
		// Re-lays out the page for the new width.
		if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
			compose();
		}

		String v = System.getProperty("java.vendor");
		// The event reaches the superclass except when java.vendor equals the one value tested.
		if (v == null || !v.equals("Microsoft Corp.")) {
			super.processComponentEvent(e);
		}
	}

	@Override
	protected void processKeyEvent(KeyEvent e)
	{
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			int modifiers = e.getModifiers();
			switch (e.getKeyCode()) {
				case KeyEvent.VK_F3:
					// F3 with no modifier keys opens the window's find.
					if (statusWindow != null && modifiers == 0) {
						statusWindow.find();
					}
					break;
				case KeyEvent.VK_C:
					// Copying requires Ctrl alone and a selection (it may start and end in the
					// same text object).
					if (modifiers == KeyEvent.CTRL_MASK && startText != null && endText != null) {
                        String text = getSelectedText();
                        clipboard.setContents(new StringSelection(text), null);
					}
					break;
			}
		}
		// Every key event is still passed on after handling.
		super.processKeyEvent(e);
	}

    /**
     * The selected characters of every text object from the start one to the end one, a line
     * break between objects on different lines.
     */
    protected String getSelectedText()
    {
        StringBuffer text = new StringBuffer();
        if (startText != null && endText != null) {
            int end = textObjects.indexOf(endText);
            // i >= 0 yields empty text when startText is not in the list; the length check means
            // no break comes before the first appended text.
            for (int i = textObjects.indexOf(startText); i >= 0 && i <= end; i++) {
                TextInfo info = (TextInfo) textObjects.elementAt(i);
                if (text.length() > 0 && info.y != ((TextInfo) textObjects.elementAt(i - 1)).y)
                    text.append('\n');
                text.append(info.guiText.getSelectedText());
            }
        }
        return text.toString();
    }

    public void setScrollListener(ScrollListener listener)
    {
        this.scrollListener = listener;
    }

	@Override
	public void horizontalScroll(int value)
	{
		if (page != null) {
			hideTip();
			Point location = page.getLocation();
			location.x = -value;
			page.setLocation(location);
			if (scrollListener != null && scrollX != value) {
				scrollListener.scrolled();
			}
			scrollX = value;
		}
	}

	@Override
	public void verticalScroll(int value)
	{
		if (page != null) {
			hideTip();
			Point location = page.getLocation();
			location.y = -value;
			page.setLocation(location);
			if (scrollListener != null && scrollY != value) {
				scrollListener.scrolled();
			}
			scrollY = value;
		}
	}

	protected boolean updateScroll(int poseHeight)
	{
		Dimension size = getSize();
		return poseHeight > size.height && contentWidth == size.width;
	}

	protected void updateScroll()
	{
		if (page != null) {
			Dimension size = page.getSize();
			setMaximum(0, size.width);
			setMaximum(1, size.height);
			doLayout();
		}
	}

	protected void setBody(GUIBody body)
	{
		if (page != null) {
			body.setLocation(page.getLocation());
			remove(page);
		}
		add(body);
		page = body;

		repaint();
	}

	public void compose()
	{
		if (document != null) {
			// Compose reuses the compositor; recompose below builds a fresh one for the same
			// document.
			contentWidth = getSize().width - Unit.barWidth();
			compositor.compose(document);
		}
	}

	protected void recompose()
	{
		if (document != null) {
			contentWidth = getSize().width - Unit.barWidth();
			compositor = new HTMLCompositor(this);
			compositor.compose(document);
		}
	}

	protected void startCompose()
	{
		if (statusWindow != null) {
			statusWindow.setBusy(true);
			statusWindow.startProgress("progress", 1000L);
			statusWindow.setText("prompt", JDesgResource.getLabel("Load") + currentUrl.toExternalForm());
		}
	}

	protected void endCompose()
	{
		updateScroll();
		if (freshLoad) {
			hyperlink(currentUrl, currentUrl.getRef());
		} else {
			setValue(0, scrollX);
			setValue(1, scrollY);
		}

		if (statusWindow != null) {
			statusWindow.stopProgress("progress");
			statusWindow.setBusy(false);
			// Toggle the window's enabled state off and on again.
			((Component) statusWindow).setEnabled(false);
			((Component) statusWindow).setEnabled(true);
		}
	}

	private void init()
	{
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
		setUnitIncrement(0, 16);
		setUnitIncrement(1, 16);
		updateTrigger();
	}
}
