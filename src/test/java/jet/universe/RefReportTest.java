/*
 * Saves a catalog to a temporary folder and uses its file path as the base of RefReport entries. A
 * report set given to one entry is written beside the catalog and read back through a new entry
 * tied to that catalog. The second test expects RefResourceException for each bad case and checks
 * that none of them left a file behind.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import jet.reportset.JetRptReportSet;

import org.junit.Test;

/** A report of the catalog's folder is saved and read back through its reference entry. */
public class RefReportTest {

    @Test
    public void reportIsSavedAndReadBackBesideTheCatalog() throws Exception {
        File dir = Files.createTempDirectory("refreport").toFile();
        JetUUniverse catalog = new JetUUniverse();
        catalog.addDatabase("Data");
        catalog.SaveTo(new File(dir, "shop.cat"));
        // Read after SaveTo, so it is the path of the saved catalog.
        String path = catalog.getFilePath();

        RefReport ref = new RefReport(path, "sales.cls");
        ref.setReport(new JetRptReportSet());
        ref.save();
        assertTrue(new File(dir, "sales.cls").length() > 0);
        RefReport read = new RefReport(path, "sales.cls");
        JetRptReportSet set = read.loadReport(catalog);
        // A second load on the same entry returns the same set object, not a new one.
        assertSame(set, read.loadReport(catalog));
        assertSame(catalog, set.getUniverse());
    }

    /** Nothing is written without a report or with a name of no report type; a missing file is not read. */
    @Test
    public void badReportsAreRefused() throws Exception {
        File dir = Files.createTempDirectory("refreportbad").toFile();
        JetUUniverse catalog = new JetUUniverse();
        catalog.addDatabase("Data");
        catalog.SaveTo(new File(dir, "shop.cat"));
        String path = catalog.getFilePath();
        try {
            // No report was set, so saving throws.
            new RefReport(path, "empty.cls").save();
            fail();
        } catch (RefResourceException expected) {
        }
        // A .txt name is not a report ending, so saving throws even though a report is set.
        RefReport text = new RefReport(path, "sales.txt");
        text.setReport(new JetRptReportSet());
        try {
            text.save();
            fail();
        } catch (RefResourceException expected) {
        }
        try {
            new RefReport(path, "missing.cls").loadReport(catalog);
            fail();
        } catch (RefResourceException expected) {
        }
        // The two entries in the folder come from saving the catalog; the refused saves and the
        // failed load added none.
        assertEquals(2, dir.list().length);
    }
}
