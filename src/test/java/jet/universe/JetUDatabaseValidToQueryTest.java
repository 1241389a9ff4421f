/*
 * Builds a database with one query, Orders, that has the fields Amount and Region, and five
 * formulas whose references are set straight into their FormulaInfo. It then checks which formulas
 * and summaries count as valid for that query. The query, field and formula names are matched
 * without regard to case.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.formula.FormulaInfo;
import org.junit.Test;

public class JetUDatabaseValidToQueryTest {

    /**
     * The formula gets an empty expression and a fresh FormulaInfo, so its references are only the
     * given field and formula names. A null name adds no reference.
     */
    private static JetUFormula formula(JetUDatabase db, String name, String refField, String refFormula) {
        JetUFormula f = new JetUFormula(name, "", "");
        f.formulainfo = new FormulaInfo(f, "formulainfo");
        if (refField != null)
            f.formulainfo.refDBfield.add(refField);
        if (refFormula != null)
            f.formulainfo.refFormula.add(refFormula);
        db.addFormula(f);
        return f;
    }

    private static Vector names(Vector entities) {
        Vector v = new Vector();
        for (int i = 0; i < entities.size(); i++)
            v.add(((JetUResourceEntity) entities.get(i)).getResourceName());
        return v;
    }

    private static JetUDatabase database() {
        JetUDatabase db = new JetUDatabase("", "");
        JetUQuery q = new JetUQuery("Orders", null);
        q.add(new JetUFldQueryField("Amount", "", null));
        q.add(new JetUFldQueryField("Region", "", null));
        db.addQuery(q);
        // Double refers to AMOUNT, which matches the field Amount, and Bad refers to a field the
        // query lacks. UsesDouble and UsesBad refer to those formulas, and Loop refers to itself.
        // Only Double and UsesDouble are expected to pass.
        formula(db, "Double", "AMOUNT", null);
        formula(db, "Bad", "Missing", null);
        formula(db, "UsesDouble", null, "double");
        formula(db, "UsesBad", null, "Bad");
        formula(db, "Loop", null, "Loop");
        return db;
    }

    /** A formula is valid when its fields are the query's and its formulas are valid too; one using itself is not. */
    @Test
    public void formulasValidToQuery() {
        JetUDatabase db = database();
        Vector valid = names(db.getAllFomulasValidToQuery("orders"));
        assertEquals(2, valid.size());
        assertTrue(valid.contains("Double"));
        assertTrue(valid.contains("UsesDouble"));
        // An unknown query name gives an empty list, not null.
        assertEquals(0, db.getAllFomulasValidToQuery("NoSuchQuery").size());
    }

    /** A summary needs its field and group-by field among the query's fields or valid formulas. */
    @Test
    public void summariesValidToQuery() {
        JetUDatabase db = database();
        db.addSummary(new JetUSummary("SumAmount", "", "Sum", "Amount", "Region"));
        db.addSummary(new JetUSummary("SumDouble", "", "Sum", "Double", ""));
        // SumBad fails because its field Bad is an invalid formula, even though Region is a query
        // field. SumDouble has an empty group-by field and passes through the valid formula
        // Double.
        db.addSummary(new JetUSummary("SumBad", "", "Sum", "Bad", "Region"));
        Vector valid = names(db.getAllSumsValidToQuery("Orders"));
        assertEquals(2, valid.size());
        assertTrue(valid.contains("SumAmount"));
        assertTrue(valid.contains("SumDouble"));
    }
}
