/*
 * Runs the JDK's built-in HTTP server on the loopback interface with a free port and serves a
 * 100-byte file. The server answers a single Range header with 206 and Content-Range. RAHTTPInput,
 * set to read 16-byte blocks, must return the served bytes for seeks and reads over several
 * blocks, both with no temporary path and with a temp directory set. At the end of the file it
 * must give -1, saveTo must write the whole file, and an unknown path must raise
 * ProtocolException. ReportEnv.temporaryPath is shared global state: it is saved when the test
 * object is made and restored after each test.
 */
package jet.ie.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.file.Files;

import jet.ReportEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A result file read in blocks by byte ranges from an HTTP server on the loopback address. */
public class RAHTTPInputTest {
	private HttpServer server;
	private byte[] data = new byte[100];
	private String savedTemp = ReportEnv.temporaryPath;

	@Before
	public void start() throws Exception {
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		// Port 0 asks for any free port, and url() reads back the one bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/result.pjf", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String range = ex.getRequestHeaders().getFirst("Range");
					int from = 0, to = data.length - 1;
					if (range != null) {
						// Parses only a single bytes=from-to range and clamps the end to 99, so a
						// block asked past the end gets just what is left.
						String[] p = range.substring("bytes=".length()).split("-");
						from = Integer.parseInt(p[0]);
						to = Math.min(to, Integer.parseInt(p[1]));
						ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
					}
					// Without Range the whole file goes with 200; with it, 206 and exactly the
					// clamped length.
					ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
					OutputStream out = ex.getResponseBody();
					out.write(data, from, to - from + 1);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
		// Puts back the shared temporary path that readsTheFileByRanges changes.
		ReportEnv.temporaryPath = savedTemp;
	}

	private URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/** Seeks and reads across blocks give the server's bytes, with and without a cache file. */
	@Test
	public void readsTheFileByRanges() throws Exception {
		File temp = Files.createTempDirectory("raf").toFile();
		// null means no temporary path; the second entry points at the temp directory with a
		// trailing separator.
		String[] temps = { null, temp.getPath() + File.separator };
		for (int t = 0; t < temps.length; t++) {
			ReportEnv.temporaryPath = temps[t];
			RAHTTPInput in = new RAHTTPInput(url("/result.pjf"), 16);
			assertEquals(100, in.length());
			in.seek(30);
			byte[] b = new byte[40];
			// 40 bytes cannot fit in one 16-byte block, so this read must join several ranged
			// fetches.
			in.readFully(b);
			for (int i = 0; i < b.length; i++)
				assertEquals("byte " + (30 + i), data[30 + i], b[i]);
			// 30 + 40 = 70.
			assertEquals(70, in.getPosition());
			in.seek(99);
			// The last byte comes back as an unsigned int, hence the mask, and every read after it
			// reports end of file.
			assertEquals(data[99] & 0xff, in.read());
			assertEquals(-1, in.read());
			assertEquals(-1, in.read(b));

			File copy = new File(temp, "copy" + t);
			in.saveTo(copy.getPath());
			assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
			in.close();
		}
	}

	/** A file the server does not have is refused with the server's answer. */
	@Test
	public void missingFileIsRefused() throws Exception {
		try {
			new RAHTTPInput(url("/none.pjf"), 16).length();
			fail("read a missing file");
		} catch (ProtocolException e) {
			// The server's 404 status must appear in the message.
			assertTrue(e.getMessage(), e.getMessage().indexOf("404") >= 0);
		}
	}
}
