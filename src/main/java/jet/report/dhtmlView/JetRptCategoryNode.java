/*
 * Keeps an ordered list of child objects and their parent links together. It offers no size or
 * index access, so callers read the children through getChildren.
 */
package jet.report.dhtmlView;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * A category of a DHTML view, grouping business view columns.
 */
public class JetRptCategoryNode extends JetRptObject implements JetContainable {

    Vector children = new Vector(2);

    public String getInstancePrefix() {
        return "CategoryNode";
    }

    public JetObject add(JetObject child) {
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
        // Vector.contains compares by equals, so a child equal to one already held counts as held.
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    /**
     * Empty: nothing is sent on to the children.
     */
    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
