/*
 * Tests the value quoting and line endings of SDFTextBase through an anonymous subclass whose
 * writing methods do nothing. The subclass is set up only through getParameters with a
 * TextParameter.
 */
package jet.export.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jet.bean.TextParameter;
import jet.datastream.DSBody;
import jet.datastream.DSSection;

public class SDFTextBaseTest {

	static SDFTextBase exporter(TextParameter para) {
		SDFTextBase t = new SDFTextBase() {
			protected void writeSection(DSSection section, int secNo, boolean islast) {
			}

			protected void writeBody(DSBody body, int index, boolean islast) {
			}

			public java.util.List exportToFile(String fileName) {
				return null;
			}

			public void exportToStream(java.io.OutputStream out) {
			}
		};
		// This hands the delimiter, quote mark and line-ending choice to the exporter; the checks
		// below depend on it.
		t.getParameters(para);
		return t;
	}

	@Test
	public void csvQuotesValuesHoldingDelimiterQuoteOrLineBreak() {
		SDFTextBase t = exporter(new TextParameter());
		assertEquals("plain", t.prepareText("plain"));
		assertEquals("\"a,b\"", t.prepareText("a,b"));
		// The inner quotes are doubled and the whole value is wrapped, so say "hi" becomes "say
		// ""hi""".
		assertEquals("\"say \"\"hi\"\"\"", t.prepareText("say \"hi\""));
		assertEquals("\"two\nlines\"", t.prepareText("two\nlines"));
	}

	@Test
	public void quoteMarksDoubleTheQuoteMarkInside() {
		TextParameter para = new TextParameter();
		para.setQuoteMark("'");
		para.setDelimiter(";");
		SDFTextBase t = exporter(para);
		// With a custom quote mark the value is not wrapped, even though it holds the delimiter ;,
		// and only the inner quote mark is doubled.
		assertEquals("it''s;x", t.prepareText("it's;x"));
	}

	@Test
	public void windowsLinesEndWithCrLf() {
		TextParameter para = new TextParameter();
		para.setForWinExport(true);
		StringBuffer sb = new StringBuffer("a");
		exporter(para).addLineSeparator(sb);
		assertEquals("a\r\n", sb.toString());
	}
}
