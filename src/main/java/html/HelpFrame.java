package html;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

/**
 * A window showing a help page in a browser panel. Closing it only hides it, so that the next
 * page opens in the same window.
 */
public class HelpFrame extends Frame {
	private HTMLBrowser browser = new HTMLBrowser();

	public HelpFrame() {
		// Hiding instead of disposing keeps the browser, so the next page opens in the same
		// window.
		setLayout(new BorderLayout());
		add(browser, BorderLayout.CENTER);
		setSize(640, 480);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	/** Shows the window with the page of the URL. */
	public void setLocation(URL url) throws IOException {
		// The window is shown first, then the page is made home and loaded.
		setVisible(true);
		browser.setHome(url);
		browser.setLocation(url);
	}
}
