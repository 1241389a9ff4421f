/*
 * Checks that the reference store of a saved catalog reports which formulas refer to a parameter.
 * The catalog is saved first. ReferenceResource.getInstance then gives the store, CreateCatalog
 * fills it for the named data sources and resource types, and getReferredEntityFromManager answers
 * the lookup. exit is called in finally, so it runs even when an assertion fails.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * Reference tracking of a catalog: the store next to the catalog file is made from its data
 * sources, and tells which resources refer to one.
 */
public class ReferenceResourceTest {

    @Test
    public void formulasReferringToAParameterAreFound() throws Exception {
        JetUUniverse catalog = new JetUUniverse();
        JetUDatabase db = catalog.addDatabase("Data");
        JetUParameter rate = new JetUParameter("Rate", "", "Rate", "Integer", "2");
        db.addParameter(rate);
        // Doubled refers to Rate through the @ marker.
        db.addFormula(new JetUFormula("Doubled", "", "@Rate * 2"));
        // Plain refers to nothing, so it must not show up in the result.
        db.addFormula(new JetUFormula("Plain", "", "1 + 2"));
        File dir = Files.createTempDirectory("refres").toFile();
        // Saving comes before getInstance, so the catalog has a file for the store to sit beside.
        catalog.SaveTo(new File(dir, "shop.cat"));

        ReferenceResource refs = ReferenceResource.getInstance(catalog);
        try {
            Vector dataSources = new Vector();
            dataSources.add("Data");
            Vector types = new Vector();
            // Both formulas and parameters are tracked: the formulas are the resources that refer,
            // and the parameter is the one referred to.
            types.add(new Integer(ReferTool.TYPE_FORMULA));
            types.add(new Integer(ReferTool.TYPE_PARAMETER));
            refs.CreateCatalog(dataSources, types);
            assertTrue(refs.isCreated());

            // One match is expected: Doubled refers to Rate and Plain does not.
            Vector referring = refs.getReferredEntityFromManager(rate);
            assertEquals(1, referring.size());
            assertEquals("Doubled", ((JetUFormula) referring.elementAt(0)).getResourceName());
        }
        finally {
            refs.exit();
        }
    }
}
