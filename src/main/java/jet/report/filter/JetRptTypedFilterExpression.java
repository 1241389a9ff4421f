package jet.report.filter;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.report.JetRptObject;

/**
 * Holds one filter of a data component or data set, with what it is used for: 17 the filter
 * of the component, 257 a drill filter, types with the 0x1000 bit the filters a user sets
 * while browsing.
 */
public class JetRptTypedFilterExpression extends JetRptObject implements JetContainable {

    /** The bit of the filter types set while browsing. */
    public static final int BROWSER_USED = 0x1000;

    Vector children = new Vector(1);

    public JetNumber filterType;

    public JetRptTypedFilterExpression() {
        // A new filter has type 17, the component's own filter, until another type is given.
        filterType = new JetNumber(this, "FilterType", 17);
    }

    public JetRptTypedFilterExpression(int type) {
        this();
        filterType.set(type);
    }

    public String getInstancePrefix() {
        return "TypedFilterExpression";
    }

    public int getFilterType() {
        return filterType.get();
    }

    public boolean isSearchedType(int type) {
        // This is an exact match: a browsing type such as 0x1011 does not count as 17 here.
        return getFilterType() == type;
    }

    public boolean isBrowserUsedType() {
        // This tests the bit alone: 0x1011 and 0x1101 are both browsing types, while 17 and 257
        // are not.
        return (getFilterType() & BROWSER_USED) != 0;
    }

    /** The filter held, or null. */
    public JetFilterExpression getJetFilterExpression() {
        // The first child that is a filter expression is taken, and any later ones are ignored.
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetFilterExpression)
                return (JetFilterExpression) children.elementAt(i);
        }
        return null;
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
