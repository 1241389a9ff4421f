package jet.export.excel.v7x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import jet.bean.ExcelParameter;
import jet.controls.JetNumber;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSPicture;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.report.JetRptPicture;
import jet.export.ExportEngine;
import jet.export.LaidOutReport;

import org.junit.Test;

public class ColumnedXlsTest {
	/** a report whose sections and fields are placed in the first row and column, as a columned report's are */
	private static Communicator columnedReport(String[] texts) throws Exception {
		Communicator report = LaidOutReport.of(texts);
		for (int p = 1; p <= texts.length; p++) {
			DSContainer section = (DSContainer) report.getPage(p).getObject(0);
			place((JRObjectTemplate) section.getTemplate());
			place((JRObjectTemplate) ((JRObjectResult) section.getChildren().get(0)).getTemplate());
		}
		return report;
	}

	private static void place(JRObjectTemplate template) {
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(1);
		((JetNumber) template.getPropertyByName("ColumnIndex")).setInt(1);
	}

	@Test
	public void theColumnedExportWritesTheFieldsToXls() throws Exception {
		File dir = Files.createTempDirectory("cxls").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setColumned(true);

		List files = ExportEngine.exportToExcelFile(columnedReport(new String[] {"Orders", "Total"}),
				new File(dir, "orders").getPath(), para, null);

		assertEquals(new File(dir, "orders.xls").getPath(), files.get(0));
		String cells = ExportToXlsBiff8Test.cells((String) files.get(0));
		assertTrue(cells, cells.indexOf("Orders|") >= 0 && cells.indexOf("Orders|") < cells.indexOf("Total|"));
	}

	@Test
	public void anXlsxWorkbookIsAPackageHoldingTheTexts() throws Exception {
		File dir = Files.createTempDirectory("cxlsx").toFile();
		ExcelParameter para = new ExcelParameter();
		para.setXlsFormat(false);

		List files = ExportEngine.exportToExcelFile(columnedReport(new String[] {"Orders", "Total"}),
				new File(dir, "orders").getPath(), para, null);

		assertEquals(new File(dir, "orders.xlsx").getPath(), files.get(0));
		ZipFile zip = new ZipFile((String) files.get(0));
		InputStream in = zip.getInputStream(zip.getEntry("xl/sharedStrings.xml"));
		String strings = new String(in.readAllBytes(), "UTF-8");
		zip.close();
		assertTrue(strings, strings.indexOf(">Orders<") > 0 && strings.indexOf(">Total<") > 0);
	}

	/** a picture of the report goes into the workbook as a drawing of its image */
	@Test
	public void picturesGoIntoTheWorkbook() throws Exception {
		File dir = Files.createTempDirectory("cxlsx").toFile();
		Communicator report = columnedReport(new String[] {"Orders"});
		DSContainer section = (DSContainer) report.getPage(1).getObject(0);
		DSPicture picture = new DSPicture();
		JetRptPicture template = new JetRptPicture();
		template.pictureName.setImage("red.png", new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB));
		picture.setTemplate(template);
		((JetNumber) template.getPropertyByName("RowIndex")).setInt(1);
		((JetNumber) template.getPropertyByName("ColumnIndex")).setInt(2);
		picture.setX(20160);
		picture.setY(2880);
		picture.setWidth(1440);
		picture.setHeight(1440);
		section.add(picture);
		ExcelParameter para = new ExcelParameter();
		para.setXlsFormat(false);

		List files = ExportEngine.exportToExcelFile(report, new File(dir, "orders").getPath(), para, null);

		ZipFile zip = new ZipFile((String) files.get(0));
		boolean media = false;
		for (java.util.Enumeration e = zip.entries(); e.hasMoreElements();)
			media |= ((java.util.zip.ZipEntry) e.nextElement()).getName().startsWith("xl/media/");
		zip.close();
		assertTrue(media);
	}
}
