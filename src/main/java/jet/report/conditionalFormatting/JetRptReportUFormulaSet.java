/*
 * Stores a data source name together with an ordered list of child objects, and keeps each child's
 * parent link in step with that list.
 */
package jet.report.conditionalFormatting;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.report.JetRptContainer;
import jet.report.JetRptObject;

/**
 * The formulas (JetRptUFormula children) built from the conditional formats on the data of
 * one data source.
 */
public class JetRptReportUFormulaSet extends JetRptObject implements JetContainable, JetRptContainer {

    Vector children = new Vector(2);

    /**
     * Only the second constructor sets this name.
     */
    public JetString dataSourceName;

    public JetRptReportUFormulaSet() {
        dataSourceName = new JetString(this, "DataSourceName");
    }

    public JetRptReportUFormulaSet(String dataSourceName) {
        // this() must run first, because it creates the dataSourceName property that the next line
        // sets.
        this();
        this.dataSourceName.set(dataSourceName);
    }

    public String getInstancePrefix() {
        return "ReportUFormulaSet";
    }

    public String getDataSourceName() {
        return dataSourceName.get();
    }

    public int size() {
        return children.size();
    }

    public JetObject get(int index) {
        return (JetObject) children.elementAt(index);
    }

    public JetObject add(JetObject child) {
        if (!children.contains(child)) {
            // The child is taken from its former parent before it is appended and linked here.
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
            // The removal hook runs while the child still points here, before its parent link is
            // cleared.
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    /**
     * Does nothing: no message is passed on to the children.
     */
    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
