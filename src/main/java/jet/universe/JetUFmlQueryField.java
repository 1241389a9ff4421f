package jet.universe;

import toolkit.db.PsqlSelColumn;

/**
 * A field of a query that is a formula of the catalog selected by the query; the column's name is
 * the formula's resource name.
 */
public class JetUFmlQueryField extends JetUQueryField {

    public JetUFmlQueryField() {
        super();
    }

    public JetUFmlQueryField(String resourceName, String desc, PsqlSelColumn psqlColumn) {
        super(resourceName, desc, psqlColumn);
    }

    /** The formula of the catalog the field stands for, or null. */
    public JetUFormula getFormula() {
        JetUDatabase db = getDatabase();
        // The formula is found by the column's name, so the field must have a selected column.
        return db == null ? null : db.getFormulaByResourceName(getPsqlSelColumn().getName());
    }

    /** The expression of the formula, or null when the formula is not in the catalog. */
    public String getExpression() {
        JetUFormula formula = getFormula();
        // A formula name with no formula in the catalog gives null, not an empty expression.
        return formula == null ? null : formula.getExpression();
    }

    public String getInstancePrefix() {
        return "FmlQueryField";
    }
}
