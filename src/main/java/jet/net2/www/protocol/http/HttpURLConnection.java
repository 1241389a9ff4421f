/*
 * Wraps a JDK HTTP connection and forwards every call to it, and on the first read of the answer
 * reports the status to the listeners registered on the class. getResponseCode, getResponseMessage
 * and getInputStream each call tell first, which reads the code and calls unauthorized for 401 or
 * authorized for any other code on each listener. The other getters, such as getErrorStream and
 * the header methods, go straight to the wrapped connection without telling anyone. The listener
 * list is static, so every connection in the program shares it.
 */
package jet.net2.www.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.net2.ConnectionListener;

/**
 * An HTTP connection to the report server that tells the connection listeners of each answer:
 * unauthorized for 401, authorized otherwise. The work is done by the JDK's connection.
 */
public class HttpURLConnection extends java.net.HttpURLConnection {
	/**
	 * Static, so it is shared by all instances; Vector's methods are synchronized, so registering
	 * from one thread while another tells does not corrupt the list.
	 */
	private static Vector listeners = new Vector();

	private java.net.HttpURLConnection conn;
	/**
	 * Set once the listeners have been told, so that reading the code, the message and the stream
	 * of one answer tells them only once.
	 */
	private boolean told = false;

	public HttpURLConnection(java.net.HttpURLConnection conn) {
		super(conn.getURL());
		this.conn = conn;
	}

	public static void addConnectionListener(ConnectionListener listener) {
		// contains compares with equals, so a listener equal to a registered one is not added a
		// second time.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public static void removeConnectionListener(ConnectionListener listener) {
		listeners.removeElement(listener);
	}

	/** tells the listeners of the answer, once */
	private void tell() throws IOException {
		if (told)
			return;
		told = true;
		int code = conn.getResponseCode();
		// Works on a copy, so listeners added or removed by a callback only take effect from the
		// next answer on.
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			if (code == HTTP_UNAUTHORIZED)
				((ConnectionListener) ls[i]).unauthorized(this);
			else
				((ConnectionListener) ls[i]).authorized(this);
		}
	}

	public void connect() throws IOException {
		conn.connect();
	}

	public void disconnect() {
		conn.disconnect();
	}

	public boolean usingProxy() {
		return conn.usingProxy();
	}

	public void setRequestMethod(String method) throws java.net.ProtocolException {
		conn.setRequestMethod(method);
	}

	public String getRequestMethod() {
		return conn.getRequestMethod();
	}

	public void setRequestProperty(String key, String value) {
		conn.setRequestProperty(key, value);
	}

	public void addRequestProperty(String key, String value) {
		conn.addRequestProperty(key, value);
	}

	public String getRequestProperty(String key) {
		return conn.getRequestProperty(key);
	}

	public void setDoInput(boolean b) {
		conn.setDoInput(b);
	}

	public void setDoOutput(boolean b) {
		conn.setDoOutput(b);
	}

	public void setUseCaches(boolean b) {
		conn.setUseCaches(b);
	}

	public void setConnectTimeout(int timeout) {
		conn.setConnectTimeout(timeout);
	}

	public void setReadTimeout(int timeout) {
		conn.setReadTimeout(timeout);
	}

	public OutputStream getOutputStream() throws IOException {
		return conn.getOutputStream();
	}

	public int getResponseCode() throws IOException {
		tell();
		return conn.getResponseCode();
	}

	public String getResponseMessage() throws IOException {
		tell();
		return conn.getResponseMessage();
	}

	public InputStream getInputStream() throws IOException {
		tell();
		return conn.getInputStream();
	}

	public InputStream getErrorStream() {
		return conn.getErrorStream();
	}

	public String getHeaderField(String name) {
		return conn.getHeaderField(name);
	}

	public String getHeaderField(int n) {
		return conn.getHeaderField(n);
	}

	public String getHeaderFieldKey(int n) {
		return conn.getHeaderFieldKey(n);
	}

	public Map<String, List<String>> getHeaderFields() {
		return conn.getHeaderFields();
	}

	public int getHeaderFieldInt(String name, int def) {
		return conn.getHeaderFieldInt(name, def);
	}

	public int getContentLength() {
		return conn.getContentLength();
	}

	public String getContentType() {
		return conn.getContentType();
	}
}
