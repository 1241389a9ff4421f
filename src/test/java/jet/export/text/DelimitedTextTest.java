/*
 * Exports laid-out reports to delimited text through the export engine with the normal-text option
 * off. Before export, each section and field is placed in a grid by setting its RowIndex and
 * ColumnIndex properties. Each test reads the first returned file as UTF-8 and compares the exact
 * lines, covering CSV quoting, an empty trailing cell, repeat mode, and a custom delimiter and
 * quote mark.
 */
package jet.export.text;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jet.bean.TextParameter;
import jet.controls.JetNumber;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;
import jet.report.JRObjectTemplate;

import org.junit.Test;

public class DelimitedTextTest {
	/** a report whose sections and fields stand in the first row and column, as a columned report's do */
	public static Communicator columnedReport(String[] texts) throws Exception {
		// LaidOutReport.of gives one page per text, each with a section whose first child holds
		// the text; both templates are moved to row 1, column 1.
		Communicator report = LaidOutReport.of(texts);
		for (int p = 1; p <= texts.length; p++) {
			DSContainer section = (DSContainer) report.getPage(p).getObject(0);
			place((JRObjectTemplate) section.getTemplate());
			place((JRObjectTemplate) ((JRObjectResult) section.getChildren().get(0)).getTemplate());
		}
		return report;
	}

	private static void place(JRObjectTemplate template) {
		place(template, 1, 1);
	}

	/**
	 * Sets the grid cell through the template's RowIndex and ColumnIndex properties, which are
	 * JetNumber values.
	 */
	private static void place(JRObjectTemplate template, int row, int column) {
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(row);
		((JetNumber) template.getPropertyByName("ColumnIndex")).setInt(column);
	}

	@Test
	public void theValuesAreWrittenAsCsvLines() throws Exception {
		File dir = Files.createTempDirectory("csv").toFile();
		TextParameter para = new TextParameter();
		para.setNormalTextFile(false);

		List files = ExportEngine.exportToTextFile(columnedReport(new String[] {"Orders", "a,b"}),
				new File(dir, "orders").getPath(), para, null);

		String text = new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "UTF-8");
		// a,b holds the CSV delimiter, so it is quoted, and each page's value ends up on its own
		// line.
		assertEquals("Orders\n\"a,b\"\n", text);
	}

	/** a band of two rows, the second with no value in its last column */
	private static Communicator twoRows() throws Exception {
		Communicator report = columnedReport(new String[] {"x"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		DSField y = LaidOutReport.field("y", 20160, 2880);
		DSField z = LaidOutReport.field("z", 2880, 4320);
		// y goes to the right of x in row 1 and z alone into row 2, so row 2 has no value in
		// column 2.
		place((JRObjectTemplate) y.getTemplate(), 1, 2);
		place((JRObjectTemplate) z.getTemplate(), 2, 1);
		section.add(y);
		section.add(z);
		return report;
	}

	private static String export(Communicator report, TextParameter para) throws Exception {
		File dir = Files.createTempDirectory("csv").toFile();
		List files = ExportEngine.exportToTextFile(report, new File(dir, "rows.csv").getPath(), para, null);
		return new String(Files.readAllBytes(new File((String) files.get(0)).toPath()), "UTF-8");
	}

	/** an empty last cell leaves no delimiter, or takes the value above in repeat mode; quote marks and delimiters are the parameter's */
	@Test
	public void emptyCellsAreLeftOrRepeatedFromTheRowAbove() throws Exception {
		TextParameter para = new TextParameter();
		para.setNormalTextFile(false);
		// Row 2 ends after z with no trailing comma for its missing column.
		assertEquals("x,y\nz\n", export(twoRows(), para));

		para.setRepeat(true);
		// Repeat mode fills z's empty column 2 with y from the row above.
		assertEquals("x,y\nz,y\n", export(twoRows(), para));

		para.setRepeat(false);
		para.setCSV(false);
		para.setDelimiter(";");
		para.setQuoteMark("'");
		// With CSV off, every value is wrapped in the quote mark and joined by the delimiter, even
		// when it holds neither character.
		assertEquals("'x';'y'\n'z'\n", export(twoRows(), para));
	}
}
