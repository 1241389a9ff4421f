package html;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * What the objects of a shown HTML page ask of the browser that shows them: following links,
 * the base and home locations, the colours of links, and the status line and tips.
 */
public interface Hyperlinkable {
	/** Shows the location of the URL (a link was clicked). */
	void hyperlink(URL url);

	/** Marks the link of the name visited. */
	void hypervlink(String name);

	/** The names of the visited links. */
	Vector getHypervlink();

	/** The location relative links of the page are read against. */
	URL getBase();

	/**
	 * The location of the home page.
	 */
	URL getHome();

	/**
	 * Makes the URL the home location.
	 */
	void setHome(URL url);

	/** The colour of the link of the name: that of a visited link once it was followed. */
	Color getLink(String name);

	/** The colour of a link while it is clicked. */
	Color getALink();

	/** Tells the user that a page could not be read. */
	void warnning(IOException e);

	/** Shows the message on the status line; null shows the page's location. */
	void showPrompt(String message);

	/**
	 * Shows the message as a tip at the point.
	 */
	void showTip(int x, int y, String message);

	void hideTip();

	/**
	 * The compositor passes the page title only when it is not empty.
	 */
	void setTitle(String title);
}
