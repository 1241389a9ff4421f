/*
 * Exports a two-page report to PostScript and checks that the output starts with the %!PS header.
 * It also checks that each page's text, written as a hex string, appears within its own page
 * section.
 */
package jet.export.ps;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jet.bean.PSParameter;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ExportToPSTest {
	/** the text as a PostScript hex string */
	private static String hex(String s) throws Exception {
		StringBuffer b = new StringBuffer("<");
		byte[] bytes = s.getBytes("ISO-8859-1");
		for (int i = 0; i < bytes.length; i++)
			b.append(String.format("%02x", bytes[i]));
		return b.append('>').toString();
	}

	@Test
	public void aPostScriptDocumentShowsTheTextOfEachPage() throws Exception {
		File dir = Files.createTempDirectory("ps").toFile();

		List files = ExportEngine.exportToPsFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir, "orders.ps").getPath(), new PSParameter(), null);

		String ps = new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "ISO-8859-1");
		assertTrue(ps.startsWith("%!PS"));
		// Page 2's marker splits the file: Orders must come before it and Total after it.
		int second = ps.indexOf("%%Page: 2 2");
		assertTrue(ps.indexOf(hex("Orders")) > 0 && ps.indexOf(hex("Orders")) < second);
		assertTrue(ps.indexOf(hex("Total")) > second);
	}
}
