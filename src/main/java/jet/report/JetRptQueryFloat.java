package jet.report;

import java.util.Vector;

/**
 * A floating data object: a query component whose sections are laid out beside the
 * sections of the report.
 */
public class JetRptQueryFloat extends JetRptQueryComponent {

    public String getInstancePrefix() {
        return "QueryFloat";
    }

    /** The section children. */
    public Vector getSections() {
        // Only direct section children, in child order, in a new vector; sections nested deeper
        // are not included.
        Vector v = new Vector();
        Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptSection)
                v.addElement(children.elementAt(i));
        }
        return v;
    }
}
