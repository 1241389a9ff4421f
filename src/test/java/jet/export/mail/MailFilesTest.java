/*
 * Checks how MailFiles turns a mail's chosen formats into attachment files in the folder named by
 * tempPath. With format 4 the raw result is saved as a .rst file: a header built from the
 * RSTReportInfor values, then the content length and bytes. A missing result raises
 * VersionException and leaves no file. The other formats are exported from a columned report. Each
 * is named after fileName unless the mail gives that format its own name.
 */
package jet.export.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import jet.bean.MailInformation;
import jet.datastream.Communicator;
import jet.export.text.DelimitedTextTest;
import jet.ie.VersionException;
import jet.ie.io.RAStreamInput;

import org.junit.Test;

public class MailFilesTest {
	/** a finished report whose result content is the bytes, null for none */
	private static Communicator result(final byte[] content) {
		return (Communicator) Proxy.newProxyInstance(Communicator.class.getClassLoader(),
				new Class[] {Communicator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getContent"))
							return content == null ? null
									: new RAStreamInput(new ByteArrayInputStream(content), content.length);
						return null;
					}
				});
	}

	/**
	 * Fills the table MailFiles reads. fileName gives the base name, tempPath the output folder
	 * and communicator the result source. rstReportInfor gives the values written ahead of the
	 * content.
	 */
	private static Hashtable params(File dir, byte[] content) {
		RSTReportInfor info = new RSTReportInfor();
		info.I = "sales.cat";
		info.Z = "Orders";
		info.C = Locale.US;
		info.B = new Vector();
		info.B.add("page 1");
		info.D = new Vector();
		Hashtable params = new Hashtable();
		params.put("fileName", "orders");
		params.put("tempPath", dir.getPath());
		params.put("communicator", result(content));
		params.put("rstReportInfor", info);
		return params;
	}

	@Test
	public void rstFormatSavesTheResultAsAttachment() throws Exception {
		File dir = Files.createTempDirectory("mailrst").toFile();
		MailInformation mail = new MailInformation();
		mail.setMailFormat(4, true);
		MailFiles files = new MailFiles(mail, params(dir, new byte[] {1, 2, 3}));

		File rst = new File(dir, "orders.rst");
		assertEquals(rst.getPath(), files.getAttachFile().get(0));
		DataInputStream in = new DataInputStream(new FileInputStream(rst));
		// The first string is read and skipped. The values after it are the info fields I, Z and C
		// in the order set above, with the locale written in its toString form en_US.
		in.readUTF();
		assertEquals("sales.cat", in.readUTF());
		assertEquals("Orders", in.readUTF());
		assertEquals("en_US", in.readUTF());
		// Next come the count and items of B (one page name), then a count of 0 for D. Then come
		// the content length 3 and the bytes 1, 2 and 3, whose sum 6 shows they were copied.
		assertEquals(1, in.readInt());
		assertEquals("page 1", in.readUTF());
		assertEquals(0, in.readInt());
		assertEquals(3L, in.readLong());
		assertEquals(6, in.read() + in.read() + in.read());
		in.close();
	}

	@Test
	public void rstFormatWithoutResultContentFails() throws Exception {
		File dir = Files.createTempDirectory("mailrst").toFile();
		MailInformation mail = new MailInformation();
		mail.setMailFormat(4, true);
		try {
			new MailFiles(mail, params(dir, null));
			fail();
		} catch (VersionException e) {
			// Wherever the failure happens, no orders.rst may be left in the folder.
			assertEquals(false, new File(dir, "orders.rst").exists());
		}
	}

	@Test
	public void theChosenFormatsAreExportedAsAttachments() throws Exception {
		File dir = Files.createTempDirectory("mailfmt").toFile();
		MailInformation mail = new MailInformation();
		mail.setMailFormat(1, true);
		mail.setMailFormat(3, true);
		mail.setMailFormat(5, true);
		mail.setMailFormat(7, true);
		mail.setMailFormat(9, true);
		// Only format 5 gets its own base name; the other formats fall back to fileName.
		mail.setFileName(5, "orders-delimited");
		Hashtable params = new Hashtable();
		params.put("fileName", "orders");
		params.put("tempPath", dir.getPath());
		params.put("communicator", DelimitedTextTest.columnedReport(new String[] {"Orders", "Total"}));

		Vector files = new MailFiles(mail, params).getAttachFile();

		List names = new ArrayList();
		for (int i = 0; i < files.size(); i++) {
			File f = new File((String) files.get(i));
			// Every attachment must exist and hold at least one byte.
			assertTrue(f.getPath(), f.length() > 0);
			names.add(f.getName());
		}
		// Six files for five formats, listed in format order 1, 3, 5, 7, 9; the last chosen format
		// writes both orders.xml and orders.xsd.
		assertEquals(Arrays.asList(new String[] {"orders.txt", "orders.pdf", "orders-delimited.txt", "orders.xls",
				"orders.xml", "orders.xsd"}), names);
		// format 5 is the delimited text
		assertEquals("Orders\nTotal\n", new String(Files.readAllBytes(new File((String) files.get(2)).toPath()), "UTF-8"));
	}
}
