/*
 * Exports a two-page laid-out report to RTF through the export engine into a fresh temporary
 * folder. It then checks that the first returned file opens with the RTF header and holds the two
 * page texts in page order.
 */
package jet.export.rtf;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jet.bean.RtfParameter;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ExportToRtfTest {
	@Test
	public void anRtfDocumentHoldsTheTextOfEachPage() throws Exception {
		File dir = Files.createTempDirectory("rtf").toFile();

		List files = ExportEngine.exportToRtfFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir, "orders.rtf").getPath(), new RtfParameter(), null);

		// ISO-8859-1 maps each byte to one char, so string indexes match byte offsets in the file.
		String rtf = new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "ISO-8859-1");
		assertTrue(rtf.startsWith("{\\rtf1"));
		assertTrue(rtf, rtf.indexOf("Orders") > 0 && rtf.indexOf("Orders") < rtf.indexOf("Total"));
	}
}
