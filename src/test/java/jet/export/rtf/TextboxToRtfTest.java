/*
 * Builds text boxes out of paragraphs holding text segments or fields, publishes each one through
 * TextboxToRtf and inspects the .rtf file written beside the given base path. Env.temporaryPath is
 * a shared static that publishing uses, so each test points it at its own temporary folder and
 * restores it in a finally block. Without the restore, later tests would keep writing into this
 * test's folder.
 */
package jet.export.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import jet.Env;
import jet.report.JetRptTextBox;
import jet.report.JetRptTextField;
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
		// bottom, as the engine reads VerticalAlignment
		box.vAlignment.set(2);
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

		// Publishing appends .rtf to the base path it was given.
		File rtfFile = new File(out.getPath() + ".rtf");
		String rtf = new String(Files.readAllBytes(rtfFile.toPath()), "ISO-8859-1");
		assertTrue(rtf, rtf.startsWith("{\\rtf1") && rtf.contains("\\vertalb"));
		// the characters are written as \\u escapes; an RTF reader gets the paragraphs back in order
		RTFEditorKit kit = new RTFEditorKit();
		Document doc = kit.createDefaultDocument();
		try (InputStream in = new FileInputStream(rtfFile)) {
			// Reading with the Swing RTF kit decodes the escapes, so the comparison below checks
			// the text itself, not how its characters were encoded.
			kit.read(in, doc, 0);
		}
		assertEquals("Quarterly sales\nby region\n", doc.getText(0, doc.getLength()));
		// Only the .rtf file is left in the folder, even though it also served as the temporary
		// path during publish.
		assertEquals(1, dir.list().length);
	}

	/** a field of a text box is written on the line, not raised as superscript */
	@Test
	public void aFieldIsWrittenOnTheLine() throws Exception {
		JetRptTextBox box = new JetRptTextBox();
		JetRptParagraph paragraph = new JetRptParagraph();
		JetRptTextField field = new JetRptTextField();
		field.text.set("Total");
		paragraph.add(field);
		box.add(paragraph);
		File dir = Files.createTempDirectory("box").toFile();
		String temp = Env.temporaryPath;
		Env.temporaryPath = dir.getPath();
		try {
			new TextboxToRtf(new File(dir, "field").getPath(), "UTF-8", box).publish();
		} finally {
			Env.temporaryPath = temp;
		}

		String rtf = new String(Files.readAllBytes(new File(dir, "field.rtf").toPath()), "ISO-8859-1");
		assertTrue(rtf, rtf.contains("\\u84") && !rtf.contains("\\super"));
	}
}
