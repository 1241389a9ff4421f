package html;

import java.io.InputStream;
import java.net.URL;

/**
 * A page a browser panel has shown: its location, the stream it was read from (null when it was
 * read from the location) and the scroll position it was left at. Two entries are the same page
 * when their locations are the same.
 */
public class HistoryInfo {
	int x;
	int y;
	URL url;
	InputStream stream;

	public HistoryInfo(int x, int y, URL url, InputStream stream) {
		this.x = x;
		this.y = y;
		this.url = url;
		this.stream = stream;
	}

	/** Keeps the scroll position the page is left at. */
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * External forms are compared, which avoids URL.equals resolving host names; the scroll
	 * position is ignored.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof HistoryInfo))
			return false;
		URL other = ((HistoryInfo) o).url;
		return url == null ? other == null : other != null && url.toExternalForm().equals(other.toExternalForm());
	}

	/**
	 * Uses the same external form as equals, so equal entries hash alike.
	 */
	public int hashCode() {
		return url == null ? 0 : url.toExternalForm().hashCode();
	}
}
