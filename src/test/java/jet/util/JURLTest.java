/*
 * Checks JURL against a local HTTP server that records each request's raw query and Client-Name
 * header in heard. The /fail path gets status 500 and every other path gets 200. This lets the
 * tests check exec's result for both answers and for an unreachable server.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JURLTest {
	private HttpServer server;
	private final Vector heard = new Vector();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				heard.addElement(ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("Client-Name"));
				// A length of -1 sends no response body.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void theArgumentsAreReplacedAndSentEncoded() {
		JURL url = new JURL(base() + "/run?report=@pReport&flag", null);
		String[] args = url.getParams();
		assertEquals("@pReport", args[0]);
		// A parameter without = yields a null value.
		assertEquals(null, args[1]);
		// Writing into the returned array changes what exec sends, so getParams hands out the
		// array that exec uses.
		args[0] = "Sales Q1";
		url.setClientName("web");
		assertTrue(url.exec());
		// The space is sent as +, and the header carries the client name set before exec.
		assertEquals("report=Sales+Q1&flag web", heard.elementAt(0));
	}

	@Test
	public void anErrorAnswerOrNoServerFails() {
		assertFalse(new JURL(base() + "/fail", null).exec());
		// With the server stopped, the second request has nothing to connect to.
		server.stop(0);
		assertFalse(new JURL(base() + "/run", null).exec());
	}

	@Test
	public void encodedArgumentsAreSentEncodedOnce() {
		assertTrue(new JURL(base() + "/run?name=Sales%20Q1&rate=10%", null).exec());
		// %20 is decoded and sent again as +, while a lone % that starts no escape is sent as %25.
		assertEquals("name=Sales+Q1&rate=10%25 null", heard.elementAt(0));
	}
}
