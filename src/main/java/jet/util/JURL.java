package jet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import com.mirevo.util.JRLog;

/**
 * A URL a report calls at an event of its run (before the run, after it, after the parameters
 * are given). The values of its query string are its arguments; the engine may replace them
 * (an argument "@name" by the value of the parameter name) before the call. The call succeeds
 * when the URL can be read, for HTTP when the answer is a 2xx status.
 */
public class JURL {
	private String base;
	private String[] names;
	private String[] params;
	private String clientName;

	/** @param executer the program that runs the report; a URL call does not need it */
	public JURL(String url, EngineExecuter executer) {
		int q = url.indexOf('?');
		base = q < 0 ? url : url.substring(0, q);
		String query = q < 0 ? "" : url.substring(q + 1);
		// String.split drops trailing empty strings, so "a=1&" gives one pair.
		String[] pairs = query.length() == 0 ? new String[0] : query.split("&");
		names = new String[pairs.length];
		params = new String[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			int e = pairs[i].indexOf('=');
			names[i] = e < 0 ? pairs[i] : pairs[i].substring(0, e);
			try {
				// Decoding turns '+' into a space and %XX escapes into UTF-8 characters; a pair
				// without '=' keeps a null value and is written back bare.
				params[i] = e < 0 ? null : URLDecoder.decode(pairs[i].substring(e + 1), "UTF-8");
			} catch (java.io.UnsupportedEncodingException ex) {
				// Every Java platform supports UTF-8, so this is not reached.
				throw new InternalError(ex.toString());
			} catch (IllegalArgumentException ex) {
				// not encoded (a lone '%'): the value is kept as written
				params[i] = pairs[i].substring(e + 1);
			}
		}
	}

	/** @return the arguments, to be replaced in place; an argument without a value is null */
	public String[] getParams() {
		// The array itself is returned, so replacements made in it are used by the next exec.
		return params;
	}

	/** the name of the client the report runs for, sent with the call */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/** @return the URL with the arguments as they are now, encoded */
	private String toURL() {
		StringBuffer sb = new StringBuffer(base);
		for (int i = 0; i < names.length; i++) {
			sb.append(i == 0 ? '?' : '&').append(names[i]);
			if (params[i] != null) {
				try {
					// A value starting with "@" is written unencoded, so an argument the engine
					// did not replace reaches the server as "@name", not "%40name".
					sb.append('=').append(params[i].startsWith("@") ? params[i] : URLEncoder.encode(params[i], "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new InternalError(e.toString());
				}
			}
		}
		return sb.toString();
	}

	/** calls the URL; @return whether it answered without an error */
	public boolean exec() {
		String url = toURL();
		try {
			URLConnection conn = new URL(url).openConnection();
			if (clientName != null)
				conn.setRequestProperty("Client-Name", clientName);
			if (conn instanceof HttpURLConnection) {
				// getResponseCode sends the request and reads the status; the body is never read.
				int status = ((HttpURLConnection) conn).getResponseCode();
				((HttpURLConnection) conn).disconnect();
				return status >= 200 && status < 300;
			}
			// Non-HTTP URLs, such as file:, count as answered when their stream opens.
			InputStream in = conn.getInputStream();
			in.close();
			return true;
		} catch (IOException e) {
			// Failures are logged and returned as false, never thrown.
			JRLog.error(2, "Failed to call " + url, e);
			return false;
		}
	}
}
