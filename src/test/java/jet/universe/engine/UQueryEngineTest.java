/*
 * Checks UQueryEngine.checkDAG on an engine made for a catalog query. checkDAG narrows a map from
 * formula names to report sections down to the engine's formulas, and raises FormulaRingException
 * when those formulas refer to each other in a ring. Each formula is given a FormulaInfo whose
 * refFormula list names the formula it refers to.
 */
package jet.universe.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import jet.exception.FormulaRingException;
import jet.formula.FormulaInfo;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class UQueryEngineTest {

    /**
     * Adds an empty formula to the database; when refFormula is not null, it becomes the one
     * formula referred to.
     */
    private static JetUFormula formula(JetUDatabase db, String name, String refFormula) {
        JetUFormula f = new JetUFormula(name, "", "");
        f.formulainfo = new FormulaInfo(f, "formulainfo");
        if (refFormula != null)
            f.formulainfo.refFormula.add(refFormula);
        db.addFormula(f);
        return f;
    }

    /** checkDAG keeps the sections of the engine's formulas and refuses formulas that refer to each other in a ring. */
    @Test
    public void checkDAG() throws Exception {
        JetUUniverse unvs = new JetUUniverse();
        JetUDatabase db = unvs.addDatabase("Data");
        JetUQuery q = new JetUQuery("Orders", null);
        q.add(new JetUFldQueryField("Amount", "", null));
        db.addQuery(q);
        formula(db, "Plain", null);
        formula(db, "A", "B");
        // A and B refer to each other, which makes a ring of two.
        formula(db, "B", "A");

        Vector flds = new Vector();
        flds.add("Amount");
        Vector fmls = new Vector();
        fmls.add("Plain");
        // This form of createEngine also takes a formula list, and here Plain is the only formula
        // in it.
        UQueryEngine e = UQueryEngine.createEngine(unvs, "Data", "Orders", flds, fmls, null, null, false);
        assertTrue(e instanceof UPsqlQueryEngine);
        Hashtable sections = new Hashtable();
        sections.put("Plain", "Detail");
        // Other is not one of the engine's formulas, so checkDAG leaves it out of the engine's
        // map.
        sections.put("Other", "Header");
        e.checkDAG(null, sections, new Vector(), e.getParamsBuff());
        // Only Plain's section remains.
        assertEquals(1, e.getFormulaToSection().size());
        assertEquals("Detail", e.getFormulaToSection().get("Plain"));

        // Once A is added, following its reference reaches B and then A again, so the check meets
        // the ring.
        fmls.add("A");
        UQueryEngine ring = UQueryEngine.createEngine(unvs, "Data", "Orders", flds, fmls, null, null, false);
        try {
            ring.checkDAG(null, sections, new Vector(), ring.getParamsBuff());
            fail();
        } catch (FormulaRingException expected) {
        }
    }
}
