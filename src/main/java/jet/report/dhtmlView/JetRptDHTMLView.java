package jet.report.dhtmlView;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * The DHTML view of a data set: its categories (JetRptCategoryNode) and business view columns (JetRptBLNameNode), offered as dimensions when the report is browsed.
 */
public class JetRptDHTMLView extends JetRptObject implements JetContainable {

    Vector children = new Vector(2);

    public String getInstancePrefix() {
        return "DHTMLView";
    }

    public JetObject add(JetObject child) {
        // Re-adding a held child changes nothing. A child from elsewhere is detached from its old
        // parent first.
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
            // beforeRemoved runs before the parent link is cleared, so the child still sees this
            // view as its parent.
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    /**
     * This is the live vector. Changing it directly skips the parent links.
     */
    public Vector getChildren() {
        return children;
    }
}
