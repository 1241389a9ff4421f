/*
 * Holds an ordered list of child objects and keeps their parent links in step: add moves a child
 * from its old parent, and remove detaches it.
 */
package jet.report.mode;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * The modes (JetRptMode children) of the fields of a report.
 */
public class JetRptModeContainer extends JetRptObject implements JetContainable {

    Vector children = new Vector(2);

    public String getInstancePrefix() {
        return "ModeContainer";
    }

    public JetObject add(JetObject child) {
        // A child already in the list is left where it is, and add still returns it.
        if (!children.contains(child)) {
            JetContainable parent = child.getParent();
            if (parent != null)
                parent.remove(child);
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject remove(JetObject child) {
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        // Null means the object was not held.
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        // The live vector is returned, so editing it directly bypasses the parent bookkeeping.
        return children;
    }
}
