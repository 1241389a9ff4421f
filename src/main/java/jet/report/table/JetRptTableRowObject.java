package jet.report.table;

import java.util.Vector;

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
        super();
    }

    /** Sets up what every row has: no page flow of its own. */
    protected void initRowObject() {
        JetProperty p = nameToProperty("Label");
        // A row without a Label property skips this step.
        if (p != null)
            p.setTransient(true);
    }

    /** Whether the row is shown inline beside its group column. */
    public boolean isInline() {
        JetProperty p = nameToProperty("inline");
        // False when the row has no inline property or that property is not a JetBoolean.
        return p instanceof JetBoolean && ((JetBoolean) p).get();
    }

    /** Sets whether the row is shown inline; a row without the inline property keeps none. */
    public void setInline(boolean inline) {
        JetProperty p = nameToProperty("inline");
        if (p instanceof JetBoolean)
            ((JetBoolean) p).set(inline);
    }

    /** Sets the column index the inline row is shown at. */
    public void setRefXIndex(int index) {
        JetProperty p = nameToProperty("refXIndex");
        if (p instanceof JetNumber)
            ((JetNumber) p).set(index);
    }

    /** The column index the inline row is shown at, -1 when it is not inline. */
    public int getRefXIndex() {
        JetProperty p = nameToProperty("refXIndex");
        // -1 only when the row lacks a numeric refXIndex property; a row that has one returns its
        // stored value, inline or not.
        return p instanceof JetNumber ? ((JetNumber) p).get() : -1;
    }

    /** The cells of the row, left to right, in a new vector. */
    public Vector getTableCells() {
        Vector cells = new Vector();
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            // Only JetRptTableCell children count; any other child is skipped.
            if (children.elementAt(i) instanceof JetRptTableCell)
                cells.addElement(children.elementAt(i));
        }
        return cells;
    }
}
