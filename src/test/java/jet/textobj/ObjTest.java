/*
 * Writes text objects to RTF and reads them back, checking escapes, field results and toggles set
 * off. Each test builds an RtfDest, either the empty one from buildNullRtf or one parsed by
 * RTFParser. It reaches the first paragraph through firstPar and serializes the document with
 * rtfBytes.
 */
package jet.textobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import jet.textobj.rtf.RTFParser;
import jet.util.CharBuf;

import org.junit.Test;

public class ObjTest {

	@Test
	public void bracesBackslashesAndWideCharactersAreEscapedAndReadBackAsThemselves() throws Exception {
		RtfDest rtf = RtfDest.buildNullRtf();
		ParObj par = firstPar(rtf);
		ChrObj run = ChrObj.newChrObj(null, new CharBuf("a{b}\\c \u03b1"));
		par.insert(run, par.getHead());

		byte[] bytes = rtfBytes(rtf);
		// ISO-8859-1 turns each byte into exactly one char, so the escapes can be searched for
		// just as they were written.
		String written = new String(bytes, "ISO-8859-1");
		assertTrue(written, written.contains("a\\{b\\}\\\\c \\u945"));

		RtfDest again = new RTFParser(new ByteArrayInputStream(bytes), null).rtf();
		// The paragraph mark after the run reads back as the trailing newline.
		assertEquals("a{b}\\c \u03b1\n", firstPar(again).getText().toString());
	}

	@Test
	public void anUpdatedFieldShowsItsNewResultInTheText() throws Exception {
		RtfDest rtf = RtfDest.buildNullRtf();
		ParObj par = firstPar(rtf);
		ChrObj rslt = ChrObj.newChrObj(null, new CharBuf("old"));
		NormalField field = new NormalField(ChrObj.newChrObj(null, new CharBuf("F")), rslt, rtf);
		FieldDest.newFieldDest(field, rtf).insertTextToRtf(par, 0);
		((Obj) rslt.getHead()).setCharsValue("chars", new CharBuf("new"));
		field.refreshField();
		assertEquals("new\n", par.getText().toString());
	}

	@Test
	public void aToggleSetOffIsWrittenWithZero() throws Exception {
		// The group sets bold explicitly off, and the writer must keep that as \b0 before x.
		RtfDest rtf = new RTFParser(new ByteArrayInputStream("{\\rtf1\\ansi{\\b0 x}\\par}".getBytes("ISO-8859-1")), null).rtf();
		String written = new String(rtfBytes(rtf), "ISO-8859-1");
		assertTrue(written, written.contains("\\b0 x"));
	}

	private static ParObj firstPar(RtfDest rtf) {
		return (ParObj) ((SecObj) ((DocObj) rtf.getHead()).getHead()).getHead();
	}

	/** The text written as RTF. */
	private static byte[] rtfBytes(RtfDest rtf) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		rtf.toRTF(out);
		// The stream is flushed so that every written byte has reached the array before it is
		// read.
		out.flush();
		return bytes.toByteArray();
	}
}
