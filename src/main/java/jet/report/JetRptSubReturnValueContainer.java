/*
 * Holds the return values of one subreport component, named by ReturnValueComponent, as children.
 * getReturnVlaues copies only the JetRptSubReturnValue children into a new vector. Children enter
 * through add, which detaches them from any earlier parent. They leave through remove, which tells
 * them by beforeRemoved before clearing their parent.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * The values one subreport component (named by ReturnValueComponent) returns to the
 * report holding it.
 */
public class JetRptSubReturnValueContainer extends JetRptObject implements JetContainable {

    Vector children = new Vector(1);

    public JetString returnValueComponent;

    public JetRptSubReturnValueContainer() {
        returnValueComponent = new JetString(this, "ReturnValueComponent");
    }

    public String getInstancePrefix() {
        return "SubReturnValueContainer";
    }

    /** The JetRptSubReturnValue children. */
    public List getReturnVlaues() {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptSubReturnValue)
                v.addElement(children.elementAt(i));
        }
        return v;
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
        // Returns null for a child not held, so callers can tell whether anything was removed.
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    /**
     * broadcast does nothing here, so no message reaches the children.
     */
    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
