package jet.report.table;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.report.JetRptSection;

/**
 * Common parent of the rows of a table (header, detail, group header, footer...): a section
 * whose children are the cells of the row. A row may be shown inline beside a group column,
 * at its refXIndex.
 */
public class JetRptTableRowObject extends JetRptSection {

    public JetRptTableRowObject() {
        super(true);
    }

    /** Sets up what every row has: no page flow of its own. */
    protected void initRowObject() {
        JetProperty p = nameToProperty("Label");
        if (p != null)
            p.setTransient(true);
    }

    /** Whether the row is shown inline beside its group column. */
    public boolean isInline() {
        JetProperty p = nameToProperty("inline");
        return p instanceof JetBoolean && ((JetBoolean) p).get();
    }

    /** The column index the inline row is shown at, -1 when it is not inline. */
    public int getRefXIndex() {
        JetProperty p = nameToProperty("refXIndex");
        return p instanceof JetNumber ? ((JetNumber) p).get() : -1;
    }
}
