package jet.universe;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.JBusinessView;

/**
 * A resource that can be run to give rows: a query, a stored procedure, a
 * file query, a user data source. Its fields are its children. The maximum
 * rows and duration (in seconds) stop a run early; below 1 means no limit.
 */
public abstract class JetUQueriable extends JetUResourceContainer {
    public JetNumber maxRows;
    public JetNumber maxDuration;

    public JetUQueriable() {
        super();
    }

    public JetUQueriable(String resourceName, String desc) {
        super(resourceName, desc);
    }

    void initProperties() {
        super.initProperties();
        // -1 is the default, so a new queriable runs without a row or time limit; 0 means no limit
        // as well.
        maxRows = new JetNumber(this, "MaxRows", -1);
        maxDuration = new JetNumber(this, "MaxDuration", -1);
    }

    public int getMaxRows() {
        return maxRows.get();
    }

    public int getMaxDuration() {
        return maxDuration.get();
    }

    /**
     * The fields of the queriable, in order.
     */
    public Vector getFields() {
        Vector v = new Vector();
        // Only JetUResourceField children are fields; business logic, business views and other
        // children are skipped.
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUResourceField)
                v.addElement(children.elementAt(i));
        return v;
    }

    /**
     * The business logic of the queriable (a child of it), or null when it has none.
     */
    public JBusinessLogic getBL() {
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JBusinessLogic && !(children.elementAt(i) instanceof JBusinessView))
                return (JBusinessLogic) children.elementAt(i);
        return null;
    }

    /**
     * The business view of the queriable (a child of it), or null when it has none.
     */
    public JBusinessView getBV() {
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JBusinessView)
                return (JBusinessView) children.elementAt(i);
        return null;
    }

    public JetUResourceField getFieldByResourceName(String resName) {
        Vector v = getFields();
        for (int i = 0; i < v.size(); i++) {
            JetUResourceField f = (JetUResourceField) v.elementAt(i);
            // Case is ignored and the first match in child order wins; a null resName matches
            // nothing.
            if (f.getResourceName().equalsIgnoreCase(resName))
                return f;
        }
        return null;
    }
}
