/*
 * Parses RTF with RTFParser and writes it back. It checks font and color tables, paragraph
 * alignment, runs, tabs and hex escapes, and that a reparse of the written text keeps the text and
 * formats. It also checks the property setters on a run, which convert shown values to stored
 * ones, and that input which is not RTF is refused with IOException.
 */
package jet.textobj.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jet.textobj.ChrObj;
import jet.textobj.DocObj;
import jet.textobj.KwdObj;
import jet.textobj.Obj;
import jet.textobj.ParObj;
import jet.textobj.RtfDest;
import jet.textobj.SecObj;
import jet.util.CharBuf;

import org.junit.Test;

public class RTFParserTest {
	/**
	 * Font 1 is Times New Roman. The color table opens with an empty entry, so red is color 1. The
	 * first paragraph is centered, in font 1 at 24 half-points, with a bold group, a tab and \'e9;
	 * \pard starts the second paragraph.
	 */
	static final String DOC = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}{\\f1\\froman Times New Roman;}}"
			+ "{\\colortbl;\\red255\\green0\\blue0;}"
			+ "\\pard\\qc\\f1\\fs24 Hello {\\b bold}\\tab x\\'e9\\par\\pard plain\\par}";

	static RtfDest parse(String s) throws IOException {
		return new RTFParser(new ByteArrayInputStream(s.getBytes("ISO-8859-1")), null).rtf();
	}

	static String write(RtfDest rtf) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		rtf.toRTF(out);
		out.flush();
		return bytes.toString("ISO-8859-1");
	}

	static ParObj firstPar(RtfDest rtf) {
		return (ParObj) ((SecObj) ((DocObj) rtf.getHead()).getHead()).getHead();
	}

	@Test
	public void readsTablesParagraphsRunsAndWritesThemBack() throws IOException {
		RtfDest rtf = parse(DOC);
		assertEquals("Times New Roman", rtf.chrMtrcTmpl.getFontName(1));
		assertEquals(new Color(255, 0, 0), rtf.chrMtrcTmpl.getColor(1));

		ParObj p1 = firstPar(rtf);
		assertEquals("Center", p1.getPropValue("parfmt.paraalign", rtf));
		ChrObj hello = (ChrObj) p1.getHead();
		assertEquals("Hello ", hello.getText().toString());
		// The fs24 setting is in half-points and is shown as 12.
		assertEquals("12", hello.getPropValue("chrfmt.fs", rtf));
		assertEquals("Times New Roman", hello.getPropValue("chrfmt.f", rtf));
		Obj bold = (Obj) hello.getNext();
		assertTrue(bold.getBooleanValue("chrfmt.b"));
		assertTrue(Obj.isTab((Obj) bold.getNext()));
		// \'e9 is the hex escape for é in ISO-8859-1, and it lands in the same run as x.
		assertEquals("x\u00e9", ((Obj) bold.getNext().getNext()).getText().toString());
		assertTrue(Obj.isPar((Obj) p1.getTail()));
		ParObj p2 = (ParObj) p1.getNext();
		assertEquals("plain", ((Obj) p2.getHead()).getText().toString());
		// \pard resets the paragraph format, so the second paragraph's alignment is not marked as
		// modified.
		assertFalse(p2.getObjValue("parfmt").isModified("paraalign"));
		assertEquals(null, p2.getNext());

		RtfDest again = parse(write(rtf));
		ParObj q1 = firstPar(again);
		// On the reparse, the tab reads as \t and the paragraph mark as a newline.
		assertEquals("Hello bold\tx\u00e9\n", q1.getText().toString());
		assertEquals("Center", q1.getPropValue("parfmt.paraalign", again));
		assertEquals("Times New Roman", ((Obj) q1.getHead()).getPropValue("chrfmt.f", again));
		assertEquals("plain\n", ((Obj) q1.getNext()).getText().toString());
	}

	@Test
	public void fieldRunsTakeDisplayedValuesAndTheNullDocumentHasOneParagraph() throws IOException {
		RtfDest rtf = RtfDest.buildNullRtf();
		ParObj p = firstPar(rtf);
		// The empty document's paragraph starts with its paragraph mark.
		assertTrue(((KwdObj) p.getHead()).isKwd(KwdObj.PAR));
		assertEquals("Arial", rtf.chrMtrcTmpl.getFontName(rtf.getIntValue("deff")));

		ChrObj run = ChrObj.newChrObj(null, new CharBuf("v"));
		// the font size is kept in half points: "12.0" is 24, shown as 12
		assertTrue(run.setPropValue("chrfmt.fs", "12.0", rtf));
		assertEquals(24, run.getIntValue("chrfmt.fs"));
		// no color: a background is transparent (-1)
		assertTrue(run.setPropValue("chrfmt.cb", "Transparent", rtf));
		assertEquals(-1, run.getIntValue("chrfmt.cb"));
		assertTrue(run.setPropValue("chrfmt.b", "true", rtf));
		// A value that is not a boolean is refused, and the setter returns false.
		assertFalse(run.setPropValue("chrfmt.b", "maybe", rtf));
		assertTrue(run.setPropValue("chrfmt.f", "Courier New", rtf));
		assertEquals("Courier New", run.getPropValue("chrfmt.f", rtf));
		// The font name is stored as a font-table index, here 1.
		assertEquals(1, run.getIntValue("chrfmt.f"));

		try {
			// Text without the RTF header must make the parser throw IOException.
			parse("plain text");
			fail("not RTF");
		} catch (IOException e) {
		}
	}
}
