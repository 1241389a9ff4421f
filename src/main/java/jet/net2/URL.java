package jet.net2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * A URL of the report server: its HTTP connections tell the connection listeners whether the
 * server accepted them (see jet.net2.www.protocol.http.HttpURLConnection).
 */
public class URL {
	private java.net.URL url;

	public URL(java.net.URL url) {
		this.url = url;
	}

	public URL(String spec) throws MalformedURLException {
		this(new java.net.URL(spec));
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	public String getHost() {
		return url.getHost();
	}

	/** @return the port, the protocol's default port when the URL names none */
	public int getPort() {
		return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
	}

	public String getFile() {
		return url.getFile();
	}

	public URLConnection openConnection() throws IOException {
		URLConnection conn = url.openConnection();
		// HTTPS connections are HttpURLConnections too and get wrapped; other protocols come back
		// as they are.
		if (conn instanceof java.net.HttpURLConnection)
			return new jet.net2.www.protocol.http.HttpURLConnection((java.net.HttpURLConnection) conn);
		return conn;
	}

	public String toString() {
		return url.toString();
	}
}
