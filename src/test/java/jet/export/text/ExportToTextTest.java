/*
 * Exports a two-page laid-out report as a normal text file through the export engine. It checks
 * that the first page's text comes before the second's in the UTF-8 output.
 */
package jet.export.text;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jet.bean.TextParameter;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ExportToTextTest {
	@Test
	public void thePagesAreWrittenAsTextInTheirOrder() throws Exception {
		File dir = Files.createTempDirectory("text").toFile();
		TextParameter para = new TextParameter();
		para.setNormalTextFile(true);

		List files = ExportEngine.exportToTextFile(LaidOutReport.of(new String[] {"Orders", "Total"}),
				new File(dir, "orders.txt").getPath(), para, null);

		String text = new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "UTF-8");
		// If Total were missing, indexOf would give -1 and the ordering check would fail as well.
		assertTrue(text, text.indexOf("Orders") >= 0 && text.indexOf("Orders") < text.indexOf("Total"));
	}
}
