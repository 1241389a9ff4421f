package jet.export.rtf;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jet.Env;
import jet.report.JetRptTextBox;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;

import org.junit.Test;

public class TextboxToRtfTest {
	@Test
	public void theParagraphsOfATextBoxBecomeAnRtfDocument() throws Exception {
		JetRptTextBox box = new JetRptTextBox();
		JetRptParagraph first = new JetRptParagraph();
		first.add(new JetRptParaTextSegment("Quarterly sales"));
		JetRptParagraph second = new JetRptParagraph();
		second.add(new JetRptParaTextSegment("by region"));
		box.add(first);
		box.add(second);
		File dir = Files.createTempDirectory("box").toFile();
		File out = new File(dir, "box");
		// the body is written to the temporary folder of the environment first
		String temp = Env.temporaryPath;
		Env.temporaryPath = dir.getPath();
		try {
			new TextboxToRtf(out.getPath(), "UTF-8", box).publish();
		} finally {
			Env.temporaryPath = temp;
		}

		String rtf = new String(Files.readAllBytes(new File(out.getPath() + ".rtf").toPath()), "ISO-8859-1");
		assertTrue(rtf, rtf.startsWith("{\\rtf1"));
		int a = rtf.indexOf("Quarterly sales");
		int par = rtf.indexOf("\\par", a);
		assertTrue(rtf, a > 0 && par > a && rtf.indexOf("by region") > par);
	}
}
