/*
 * Starts a local HTTP server whose /ok path answers 200 and /no answers 401, registers a listener
 * on the jet.net2 HTTP connection class, and checks that the listener hears the accepted
 * connection and then the refused one, in request order. The listener sits in a static registry,
 * so it is removed and the server stopped in a finally block, whatever the assertions do.
 */
package jet.net2;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.URLConnection;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ConnectionListenerTest {
	@Test
	public void listenersHearWhetherTheServerAcceptedAConnection() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress; a
		// backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		server.createContext("/no", ex -> { ex.sendResponseHeaders(401, -1); ex.close(); });
		server.start();
		final StringBuffer heard = new StringBuffer();
		ConnectionListener l = new ConnectionListener() {
			public void logout() {
			}

			public void unauthorized(URLConnection conn) {
				heard.append("refused;");
			}

			public boolean isUnauthorized(URLConnection conn) {
				return false;
			}

			public void authorized(URLConnection conn) {
				heard.append("accepted;");
			}
		};
		jet.net2.www.protocol.http.HttpURLConnection.addConnectionListener(l);
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals(200, ((java.net.HttpURLConnection) new URL(base + "/ok").openConnection()).getResponseCode());
			assertEquals(401, ((java.net.HttpURLConnection) new URL(base + "/no").openConnection()).getResponseCode());
			// The 200 reply drives authorized and the 401 reply drives unauthorized, and the
			// StringBuffer records them in the order the two requests ran.
			assertEquals("accepted;refused;", heard.toString());
			assertEquals(80, new URL("http://example.invalid/x").getPort());
		} finally {
			jet.net2.www.protocol.http.HttpURLConnection.removeConnectionListener(l);
			server.stop(0);
		}
	}
}
