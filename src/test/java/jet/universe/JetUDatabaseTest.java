/*
 * Checks the naming rules of a database's resources and its formula parsing. Where-portion names
 * are compared without regard to case for checks, lookup and removal. Parsing marks each formula
 * with its own result.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jet.exception.ParseFormulaFailedException;

import org.junit.Test;

public class JetUDatabaseTest {

    /** Mapping names are unique in a database, compared without case. */
    @Test
    public void mappingNamesMustBeFreeAndValid() {
        JetUDatabase db = new JetUDatabase("", "");
        db.addWherePortion(new JetUWherePortion("BigOnes", "", "ORDER_ID > 100"));
        StringBuffer err = new StringBuffer();
        assertFalse(db.IsMappingNameOK("BIGONES", err));
        assertTrue(err.length() > 0);
        // A name starting with a space is not valid, and the call accepts a null error buffer.
        assertFalse(db.isMappingNameValid(" x", null));
        assertTrue(db.IsMappingNameOK("Recent", new StringBuffer()));
        // Looking up by where-portion name and by any resource name finds the same object,
        // whatever the case.
        assertSame(db.getWherePortionByResourceName("bigones"), db.getResourceByName("BigOnes"));
        assertTrue(db.removeWherePortion("BIGONES"));
        assertEquals(0, db.getWherePortions().size());
    }

    /** The database parses its formulas; those that do not parse are named by the exception. */
    @Test
    public void formulasAreParsedAndTheBrokenOnesNamed() throws Exception {
        JetUDatabase db = new JetUUniverse().addDatabase("Data");
        JetUFormula answer = new JetUFormula("Answer", "", "20 + 22");
        JetUFormula broken = new JetUFormula("Broken", "", "20 +");
        db.addFormula(answer);
        db.addFormula(broken);
        try {
            // The exception's message is the failing formula's name. After the throw, isParsedOK
            // still shows each formula's own result.
            db.parseFormulas(false);
            fail();
        } catch (ParseFormulaFailedException e) {
            assertEquals("Broken", e.getMessage());
        }
        assertTrue(answer.isParsedOK());
        assertFalse(broken.isParsedOK());
    }
}
