/*
 * Checks the shared ReferTool instance. It covers which file endings count as reports, cutting a
 * suffix, finding the store and the report files in a catalog folder, pulling out the names a
 * formula refers to, and which resource types are tracked. The file checks use a fresh temporary
 * folder.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class ReferToolTest {

    private final ReferTool tool = ReferTool.getInstance();

    @Test
    public void reportFilesAreKnownByTheirEnding() {
        // Endings match without regard to case, so .CLS passes. Both .cls.xml and .rpt count as
        // reports, and .cat does not.
        assertTrue(tool.isSupportReportType("Sales.CLS"));
        assertTrue(tool.isSupportReportType("a.cls.xml"));
        assertTrue(tool.isSupportReportType("b.rpt"));
        assertFalse(tool.isSupportReportType("c.cat"));
        assertEquals("a.cls", tool.cutStringTail("a.cls.xml", ".xml"));
        // A string that does not end in the tail is returned unchanged.
        assertEquals("x", tool.cutStringTail("x", ".cls"));
    }

    /** The store was created when its database files are next to the catalog. */
    @Test
    public void storeAndReportsAreFoundInTheCatalogFolder() throws Exception {
        File dir = Files.createTempDirectory("refer").toFile();
        String path = dir.getPath() + File.separator;
        assertFalse(tool.isEverCreatedDB(path, "cat"));
        // An empty file named after the catalog with _ref.script appended is enough for the store
        // to count as created.
        new File(dir, "cat_ref.script").createNewFile();
        assertTrue(tool.isEverCreatedDB(path, "cat"));
        new File(dir, "b.cls").createNewFile();
        new File(dir, "a.rpt").createNewFile();
        new File(dir, "cat.cat").createNewFile();
        // Only the report files are listed, in name order, so a.rpt comes before b.cls. The
        // catalog file and the store file are skipped.
        Vector reports = tool.searchReportByCatPath(path);
        assertEquals(2, reports.size());
        assertEquals("a.rpt", reports.elementAt(0));
        assertEquals("b.cls", reports.elementAt(1));
    }

    /** The names a formula refers to, each once and without quotes. */
    @Test
    public void referencedNamesOfAnExpression() {
        // Amount appears twice but is listed once, in order of first use. The quoted name keeps
        // its space and loses its quotes.
        Vector names = ReferTool.referencedNames("@Amount * @\"Unit Price\" + @Amount");
        assertEquals(2, names.size());
        assertEquals("Amount", names.elementAt(0));
        assertEquals("Unit Price", names.elementAt(1));
    }

    @Test
    public void trackedTypes() {
        Vector types = new Vector();
        types.add(new Integer(ReferTool.TYPE_REPORT));
        assertTrue(tool.isRequired(11, types));
        // TYPE_UNKNOWN is not required, even though the list is not empty.
        assertFalse(tool.isRequired(ReferTool.TYPE_UNKNOWN, types));
        // A RefReport with an empty catalog path still has the report type.
        assertEquals(ReferTool.TYPE_REPORT, tool.getType(new RefReport("", "a.cls")));
    }
}
