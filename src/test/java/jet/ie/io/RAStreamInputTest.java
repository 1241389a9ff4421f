/*
 * Checks RAStreamInput, which offers random-access reads over a plain InputStream. A known layout
 * of an int, a UTF string, two lines with different endings and a long must read back in order,
 * with -1 at the end and seek(0) returning to the start. A negative length means unknown, and
 * seeking past a known length raises EOFException. The last test serves a zipped copy over HTTP,
 * and RAHTTPInput must hand back an RAStreamInput that reads it like the plain bytes.
 */
package jet.ie.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jet.util.RandomInputable;

import org.junit.Test;

public class RAStreamInputTest {

	private static byte[] content() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: 4-byte int, UTF string as 2-byte length plus 4 bytes, 19 bytes of lines, 8-byte
		// long, 37 bytes in all.
		out.writeInt(1234);
		out.writeUTF("page");
		out.writeBytes("line one\r\nline two\n");
		out.writeLong(-5L);
		out.close();
		return bytes.toByteArray();
	}

	private static void check(RandomInputable in, long length) throws Exception {
		assertEquals(length, in.length());
		assertEquals(1234, in.readInt());
		assertEquals("page", in.readUTF());
		// readLine must stop at both \r\n and \n and drop the terminator.
		assertEquals("line one", in.readLine());
		assertEquals("line two", in.readLine());
		assertEquals(-5L, in.readLong());
		assertEquals(-1, in.read());
		// Going back after reaching the end must still give the first int, and the position moves
		// past it to 4.
		in.seek(0);
		assertEquals(1234, in.readInt());
		assertEquals(4, in.getPosition());
	}

	@Test
	public void aStreamOfUnknownLengthIsReadToItsEnd() throws Exception {
		byte[] data = content();
		// -1 passes an unknown length, yet check asks length() first and expects the full 37.
		check(new RAStreamInput(new ByteArrayInputStream(data), -1), data.length);
	}

	@Test(expected = EOFException.class)
	public void seekPastTheEndFails() throws Exception {
		byte[] data = content();
		// The length is given here, and one byte past it cannot be reached.
		new RAStreamInput(new ByteArrayInputStream(data), data.length).seek(data.length + 1);
	}

	/** A zipped result file served over HTTP is unzipped into memory by RAHTTPInput. */
	@Test
	public void aZippedResultOverHttpIsReadFromMemory() throws Exception {
		byte[] data = content();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipped);
		ZipEntry entry = new ZipEntry("result");
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
		zip.close();
		final byte[] body = zipped.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream ignored = ex.getRequestBody();
				ignored.close();
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			java.net.URL url = new java.net.URL("http://127.0.0.1:" + server.getAddress().getPort() + "/result.zip");
			// No block size is given; for this zipped body getRandomInputable must return an
			// RAStreamInput that check reads like the plain file.
			RAHTTPInput http = new RAHTTPInput(url);
			RandomInputable in = http.getRandomInputable();
			assertTrue(in instanceof RAStreamInput);
			check(in, data.length);
		} finally {
			server.stop(0);
		}
	}
}
