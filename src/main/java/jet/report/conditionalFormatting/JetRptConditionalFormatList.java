package jet.report.conditionalFormatting;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.reportset.JetRptDataSet;

/**
 * The conditional formats (JetRptConditionalFormat children) of the objects referring to
 * the list, tried in order: the first whose condition holds gives the values.
 */
public class JetRptConditionalFormatList extends JetRptObject implements JetContainable {

    Vector children = new Vector(2);

    public String getInstancePrefix() {
        return "ConditionalFormatList";
    }

    /** The data set of the first object referring to the list, or null. */
    public JetRptDataSet getDataSet() {
        // Only the first referring object is asked for its data set. It must be
        // ConditionalFormatable, or the cast throws.
        Vector refs = getRefObjects();
        if (refs == null || refs.size() == 0)
            return null;
        return ((ConditionalFormatable) refs.get(0)).getDataSet();
    }

    public JetObject add(JetObject child) {
        // Adding a child already held changes nothing, so each child appears once and keeps its
        // place in the order.
        if (!children.contains(child)) {
            JetContainable parent = child.getParent();
            // The child is detached from its old parent first, so it sits in only one container.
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
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
