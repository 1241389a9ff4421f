package html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

public class HTMLBrowserTest {
	private static URL page(String name, String html) throws Exception {
		File f = new File(System.getProperty("java.io.tmpdir"), name);
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(html);
		w.close();
		return f.toURI().toURL();
	}

	/** Lets the event thread lay out for the resize first, so that it does not lay out with the test. */
	private static void settle() throws Exception {
		java.awt.EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void showsPagesFollowsLinksFindsAndCopies() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		URL second = page("browser-second.html", "<html><body><p>Second page</p></body></html>");
		URL first = page("browser-first.html", "<html><head><title>First</title></head><body>"
				+ "<h1>Orders &amp; Items</h1><p>Some words <b>in bold</b> and a "
				+ "<a href=\"browser-second.html\">link</a>.</p><hr><a name=\"end\">The end</a></body></html>");
		HTMLBrowser browser = new HTMLBrowser();
		browser.setNowarn(true);
		browser.setSize(400, 300);
		settle();
		browser.setLocation(first);
		assertNotNull(browser.getPage());
		assertNotNull(browser.getPage().searchAnchor("end"));
		assertNull(browser.getPage().searchAnchor("nowhere"));

		// find selects the match, and Ctrl+C's text is the selection
		assertTrue(browser.findNext("BOLD", false, false, false));
		assertEquals("bold", browser.getSelectedText());
		assertFalse(browser.findNext("absent", false, false, false));

		browser.hyperlink(new URL(first, "browser-second.html"));
		assertTrue(browser.findNext("Second", true, true, false));
		assertTrue(browser.getHypervlink().isEmpty());
		browser.backward();
		assertTrue(browser.findNext("Orders & Items", false, true, false));
		browser.forward();
		assertTrue(browser.findNext("page", true, true, false));
	}

	/**
	 * Home shows the home page, reload reads the shown page again; a drag from the top left to
	 * the bottom right selects the lines between, one line of text a line, and Ctrl+C copies the
	 * selection, even one inside a single text.
	 */
	@Test
	public void homeReloadSelectAndCopy() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		URL home = page("browser-home.html", "<html><body><p>Welcome</p></body></html>");
		URL shown = page("browser-shown.html", "<html><body><p>First</p><p>Second</p></body></html>");
		HTMLBrowser browser = new HTMLBrowser();
		browser.setNowarn(true);
		browser.setSize(400, 300);
		settle();
		browser.setHome(home);
		browser.setLocation(shown);
		browser.select(0, 0, 399, 299);
		assertEquals("First\nSecond", browser.getSelectedText());

		page("browser-shown.html", "<html><body><p>Changed</p></body></html>");
		browser.reload();
		assertTrue(browser.findNext("Changed", true, true, false));
		browser.processKeyEvent(new java.awt.event.KeyEvent(browser, java.awt.event.KeyEvent.KEY_PRESSED, 0,
				java.awt.event.KeyEvent.CTRL_MASK, java.awt.event.KeyEvent.VK_C, 'c'));
		assertEquals("Changed", java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
				.getData(java.awt.datatransfer.DataFlavor.stringFlavor));

		browser.home();
		assertTrue(browser.findNext("Welcome", true, true, false));
		assertFalse(browser.findNext("Changed", true, true, false));
	}

	/** A page read from a given stream shows again on going back to it and on reload. */
	@Test
	public void aPageOfAGivenStreamShowsAgainBackAndReloaded() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		URL streamed = page("browser-streamed.html", "<html><body><p>Streamed words</p></body></html>");
		URL other = page("browser-other.html", "<html><body><p>Other page</p></body></html>");
		HTMLBrowser browser = new HTMLBrowser();
		browser.setNowarn(true);
		browser.setSize(400, 300);
		settle();
		browser.setLocation(new URL(streamed, "browser-unsaved.html"), streamed.openStream());
		browser.hyperlink(other);
		browser.backward();
		assertTrue(browser.findNext("Streamed", true, true, false));
		browser.reload();
		assertTrue(browser.findNext("Streamed", true, true, false));
	}
}
