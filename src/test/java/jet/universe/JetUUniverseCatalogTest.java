package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import jet.connect.DbBigInt;
import jet.formula.JavaFormula;
import jet.universe.exception.UniverseFileException;

import org.junit.Test;

/** Catalog files: made new, saved, opened and read back, and the refusals of wrong files. */
public class JetUUniverseCatalogTest {

    /**
     * A catalog's formulas and summaries are saved and read back, and its formulas are compiled
     * into the catalog's formula class, which computes them.
     */
    @Test
    public void formulasAreReadBackAndRunInTheFormulaClass() throws Exception {
        File dir = Files.createTempDirectory("catfml").toFile();
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = catalog.addDatabase("Data");
        db.addFormula(new JetUFormula("Answer", "", "20 + 22"));
        db.addSummary(new JetUSummary("Total", "", "Sum", "Answer", ""));
        assertTrue(catalog.SaveTo(new File(dir, "shop.cat")));
        assertTrue(new File(dir, "shopData.fml").exists());

        JetUUniverse read = JetUUniverse.LoadUniverse(dir.getPath(), "shop.cat");
        JetUDatabase db2 = read.getDatabase("Data");
        assertEquals("20 + 22", db2.getFormulaByResourceName("Answer").getExpression());
        assertEquals(1, db2.getSummaries().size());
        JavaFormula jf = read.loadJavaFormula("Data");
        assertTrue(jf.hasFormula("Answer"));
        assertEquals(42, ((DbBigInt) jf.execFormula("Answer", 0)).get());
    }

    /** A formula edited after its class was loaded is computed by the class generated again. */
    @Test
    public void anEditedFormulaRunsInTheRegeneratedClass() throws Exception {
        File dir = Files.createTempDirectory("catedit").toFile();
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = catalog.addDatabase("Data");
        db.addFormula(new JetUFormula("Answer", "", "20 + 22"));
        catalog.SaveTo(new File(dir, "edit.cat"));
        assertEquals(42, ((DbBigInt) catalog.loadJavaFormula("Data").execFormula("Answer", 0)).get());

        db.getFormulaByResourceName("Answer").setExpression("20 + 23");
        assertEquals(43, ((DbBigInt) catalog.loadJavaFormula("Data").execFormula("Answer", 0)).get());
    }

    /**
     * A catalog formula that uses a parameter reads the value the engine hands over, which keys
     * the values by the parameter's upper-case name.
     */
    @Test
    public void formulaReadsAParameterValue() throws Exception {
        File dir = Files.createTempDirectory("catprm").toFile();
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = catalog.addDatabase("Data");
        JetUParameter rate = new JetUParameter("Rate", "", "Rate", "Integer", "21");
        db.addParameter(rate);
        db.addFormula(new JetUFormula("Doubled", "", "@Rate * 2"));
        catalog.SaveTo(new File(dir, "rates.cat"));

        JavaFormula jf = catalog.loadJavaFormula("Data");
        Hashtable params = new Hashtable();
        params.put("RATE", rate.getParamDesc().getValue());
        jf.setParameters(params);
        assertEquals(42, ((DbBigInt) jf.execFormula("Doubled", 0)).get());
    }

    /** Only .cat and .cat.xml names are written; a catalog of a newer version or kind is not read. */
    @Test
    public void wrongCatalogFilesAreRefused() throws Exception {
        File dir = Files.createTempDirectory("catbad").toFile();
        JetUUniverse catalog = new JetUUniverse();
        catalog.addDatabase("Data");
        try {
            catalog.SaveTo(new File(dir, "shop.txt"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        catalog.versionNumber.set(99);
        catalog.SaveTo(new File(dir, "newer.cat"));
        try {
            JetUUniverse.LoadUniverse(dir.getPath(), "newer.cat");
            fail();
        } catch (UniverseFileException e) {
            assertTrue(e.getMessage().indexOf("newer than the supported version") > 0);
        }
        catalog.versionNumber.set(11);
        catalog.version.set("server");
        catalog.SaveTo(new File(dir, "server.cat"));
        try {
            JetUUniverse.LoadUniverse(dir.getPath(), "server.cat");
            fail();
        } catch (UniverseFileException e) {
            assertTrue(e.getMessage().indexOf("not a single-user catalog") > 0);
        }
    }

    /** A new catalog has a default database; saved in its place, it is opened with it. */
    @Test
    public void newCatalogIsSavedAndOpened() throws Exception {
        File dir = Files.createTempDirectory("catnew").toFile();
        File file = new File(dir, "fresh.cat");
        JetUUniverse created = JetUUniverse.NewUniverse(file.getPath());
        created.getDatabase().addFormula(new JetUFormula("One", "", "1"));
        assertTrue(created.Save());
        assertTrue(new File(dir, "fresh.fml").exists());
        JetUUniverse opened = JetUUniverse.OpenUniverse(file.getPath());
        assertEquals("1", opened.getDatabase().getFormulaByResourceName("One").getExpression());
    }

    /**
     * A where portion saved for a data source goes into that database, and modifying it renames
     * the portion while its query binding and data source stay as they were.
     */
    @Test
    public void wherePortionsAreSavedInTheirDataSourceAndRenamed() throws Exception {
        File dir = Files.createTempDirectory("catwhere").toFile();
        JetUUniverse catalog = JetUUniverse.NewUniverse(new File(dir, "where.cat").getPath());
        JetUDatabase sales = catalog.addDatabase("Sales");
        assertTrue(catalog.saveWherePortion("Big", "Sales", "Orders", "AMOUNT > 100"));
        assertTrue(catalog.modifyWherePortion("Big", "Sales", "Huge", "AMOUNT > 1000"));
        JetUWherePortion huge = sales.getWherePortionByResourceName("Huge");
        assertEquals("AMOUNT > 1000", huge.getWherePortion());
        assertEquals("Orders", huge.getQueryName());
        assertNull(sales.getWherePortionByResourceName("Big"));

        assertTrue(catalog.saveWherePortion("Small", "Orders", "AMOUNT < 10"));
        assertTrue(catalog.modifyWherePortion("Small", "Tiny", "AMOUNT < 1"));
        JetUWherePortion tiny = catalog.getUWherePortion("Tiny");
        assertEquals("Orders", tiny.getQueryName());
        assertEquals("", tiny.sourceName.get());
    }
}
