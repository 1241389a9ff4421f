/*
 * Holds the data sets of a report set as children, keeping each data set under one parent at a
 * time by detaching it from its old container on add.
 */
package jet.reportset;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * The data sets of a report set.
 */
public class JetRptDataSets extends JetRptObject implements JetContainable {

    Vector children = new Vector(2);

    public String getInstancePrefix() {
        return "DataSets";
    }

    public JetRptDataSet addDataSet(JetRptDataSet ds) {
        return (JetRptDataSet) add(ds);
    }

    public int size() {
        return children.size();
    }

    /**
     * Casts without a check, so every child must be a JetRptDataSet, even though add itself
     * accepts any JetObject.
     */
    public JetRptDataSet elementAt(int index) {
        return (JetRptDataSet) children.elementAt(index);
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

    /**
     * Calls beforeRemoved while the child still has this parent, and returns null when the object
     * was not a child.
     */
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
