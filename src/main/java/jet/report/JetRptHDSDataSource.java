package jet.report;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * The definition of a hierarchical data store query: its branches, the branch each mapped
 * field comes from and the formulas that select the records of the branches. Fields and
 * formulas are saved as "name=branch" entries and loaded into tables for the engine.
 */
public class JetRptHDSDataSource extends JetRptObject {

    public JetVector branchs;
    public JetVector fieldEntries;
    public JetVector formulaEntries;
    /** The formula selecting the records when there is a single branch. */
    public JetString formulaName;

    private Hashtable fields = null;
    private Hashtable formulas = null;

    public JetRptHDSDataSource() {
        branchs = new JetVector(this, "Branchs");
        fieldEntries = new JetVector(this, "Fields");
        formulaEntries = new JetVector(this, "Formulas");
        formulaName = new JetString(this, "FormulaName");
    }

    public String getInstancePrefix() {
        return "HDSDataSource";
    }

    public Vector getBranchs() {
        return branchs.get();
    }

    /**
     * Splits each "name=branch" entry at its first '='. An entry with no '=' or an empty name (k
     * <= 0) is skipped, and a repeated name keeps its last value. Example: "A=b=c" gives A ->
     * "b=c". Every entry must be a String or the cast throws.
     */
    private static Hashtable load(Vector entries) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < entries.size(); i++) {
            String s = (String) entries.elementAt(i);
            int k = s.indexOf('=');
            if (k > 0)
                h.put(s.substring(0, k), s.substring(k + 1));
        }
        return h;
    }

    /** Loads the fields of the branches from the saved entries. */
    public void loadTabsAndFlds() {
        fields = load(fieldEntries.get());
    }

    /** Loads the formulas of the branches from the saved entries. */
    public void loadConditions() {
        formulas = load(formulaEntries.get());
    }

    /** Mapping name to branch. */
    public Hashtable getFields() {
        // Loaded once; later changes to fieldEntries are not seen until loadTabsAndFlds runs
        // again.
        if (fields == null)
            loadTabsAndFlds();
        return fields;
    }

    /** Formula name to branch. */
    public Hashtable getFormulas() {
        // Loaded once, as for getFields; call loadConditions to see new entries.
        if (formulas == null)
            loadConditions();
        return formulas;
    }
}
