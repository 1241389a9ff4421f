/*
 * Tests three report set operations: copying a report into another set, validating each data set's
 * data source and query against the catalog, and embedding pictures found in an image folder. A
 * helper builds a fresh catalog with one data source "DS" holding one query "Orders", so each
 * validation case starts from the same known names.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import jet.report.JetRptPicture;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;
import jet.reportset.JCannotFoundDatasourceException;
import org.junit.Test;

public class ReportSetLogicImplTest {

	private final ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();

	/**
	 * Returns a new universe on each call, since the validation test creates two report sets and
	 * gives each its own.
	 */
	private static JetUUniverse catalog() {
		JetUUniverse universe = new JetUUniverse();
		JetUDatabase db = universe.addDatabase("DS");
		JetUQuery q = new JetUQuery("Orders", null);
		q.add(new JetUFldQueryField("Amount", "", null));
		db.addQuery(q);
		return universe;
	}

	@Test
	public void aReportIsCopiedIntoAnotherSetAndLeavesItsOwn() {
		JetRptReportSet source = logic.createReportSet(null);
		JetRptReport report = logic.addReport(source, logic.createReport());
		JetRptReportSet target = logic.createReportSet(null);
		// The last argument is -1; the test checks only the counts, not where the copy lands.
		List imported = logic.importReports(source, new String[] { report.getInstName() }, target, -1);
		assertEquals(1, imported.size());
		assertEquals(1, target.getReports().size());
		// The source still holds its report, so importing copies rather than moves.
		assertEquals(1, source.getReports().size());
	}

	@Test
	public void validationFindsTheDataSourceAndQueryOfEachDataSetInTheCatalog() throws Exception {
		JetRptReportSet set = logic.createReportSet(catalog());
		logic.addDataSet(set, logic.createQueryDataSet("u", "DS", "Orders", null));
		// A data set whose data source and query both exist passes without an exception.
		logic.validationCheck(set);

		// Adding a data set with an unknown query makes the whole set fail, even though the first
		// data set is still valid.
		logic.addDataSet(set, logic.createQueryDataSet("u", "DS", "Missing", null));
		try {
			logic.validationCheck(set);
			fail();
		} catch (CannotFindQuery e) {
		}

		// A fresh set keeps the unknown data source case apart from the unknown query added above.
		set = logic.createReportSet(catalog());
		logic.addDataSet(set, logic.createQueryDataSet("u", "Other", "Orders", null));
		try {
			logic.validationCheck(set);
			fail();
		} catch (JCannotFoundDatasourceException e) {
		}
	}

	@Test
	public void picturesAreEmbeddedFromTheImageFolderPastOneNamedByAFormat() throws Exception {
		// A real 2 by 2 PNG is written to a temporary folder so the embedding step finds an actual
		// file under the picture's name.
		File dir = Files.createTempDirectory("images").toFile();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "b.png"));
		JetRptReportSet set = logic.createReportSet(null);
		JetRptReport report = logic.addReport(set, logic.createReport());
		JetRptPicture byFormat = new JetRptPicture();
		byFormat.pictureName.set("b.png");
		// This picture's name is marked as changed by a format, and it is expected to be left out
		// of embedding.
		byFormat.pictureName.setChangeByFmtt("Fmt");
		JetRptPicture plain = new JetRptPicture();
		plain.pictureName.set("b.png");
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), byFormat);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), plain);

		// Embedding is driven by the folder path: the plain picture, whose name matches a file
		// there, is embedded.
		logic.setImageEmbeded(set, dir.getPath());
		assertFalse(byFormat.pictureName.isImageEmbed());
		assertTrue(plain.pictureName.isImageEmbed());
		// The file is deleted first, since File.delete does not remove a folder that is not empty.
		new File(dir, "b.png").delete();
		dir.delete();
	}
}
