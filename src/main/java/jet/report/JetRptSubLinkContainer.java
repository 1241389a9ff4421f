/*
 * Holds sub links as children, plus a list of target component instance names. Target names are
 * added without duplicates, and a null name is ignored. getSubLinks returns a new vector holding
 * only the JetRptSubLink children, so other child types stay out and changing the result leaves
 * the children as they are. add and remove keep each child's parent in step with the children
 * vector.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetVector;

/**
 * The links (JetRptSubLink children) by which a component drives the data of the target
 * components named in TargetCompInst.
 */
public class JetRptSubLinkContainer extends JetRptObject implements JetContainable {

    Vector children = new Vector(1);

    public JetVector targetCompInst;

    public JetRptSubLinkContainer() {
        targetCompInst = new JetVector(this, "TargetCompInst");
    }

    public String getInstancePrefix() {
        return "SubLinkContainer";
    }

    public void addTargetComponetInstName(String name) {
        if (name != null && !targetCompInst.get().contains(name))
            targetCompInst.get().addElement(name);
    }

    /** The JetRptSubLink children. */
    public List getSubLinks() {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptSubLink)
                v.addElement(children.elementAt(i));
        }
        return v;
    }

    public JetObject add(JetObject child) {
        // An object already held is returned untouched. Otherwise it is first detached from its
        // old parent, so it sits in one container only.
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
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
