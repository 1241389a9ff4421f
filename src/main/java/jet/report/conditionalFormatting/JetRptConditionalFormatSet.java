/*
 * Holds an ordered list of child objects and keeps each child's parent link matching the list: add
 * moves a child here from any former parent, and remove detaches the child and clears its link.
 */
package jet.report.conditionalFormatting;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * The conditional format lists (JetRptConditionalFormatList children) of a report.
 */
public class JetRptConditionalFormatSet extends JetRptObject implements JetContainable {

    Vector children = new Vector(2);

    public String getInstancePrefix() {
        return "ConditionalFormatSet";
    }

    public int size() {
        return children.size();
    }

    public JetObject get(int index) {
        return (JetObject) children.elementAt(index);
    }

    public JetObject add(JetObject child) {
        // Adding a child that is already held changes nothing and still returns it, so the list
        // never holds the same child twice.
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
        // Null tells the caller the object was not held here.
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
