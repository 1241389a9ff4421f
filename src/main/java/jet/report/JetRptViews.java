/*
 * Holds the report's views as children, along with the name of the current view. Views are found
 * by instance name with a linear scan that returns the first match, so a duplicate name hides the
 * later view. Removing the current view makes the first remaining view current, or sets null when
 * none remain. Views can be listed by name all together or only those whose status is open.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * The views of a report. A view is known by its instance name; one of them is current.
 */
public class JetRptViews extends JetRptObject implements JetContainable {

    Vector children = new Vector(1);

    public JetString currentViewName;

    public JetRptViews() {
        currentViewName = new JetString(this, "CurrentViewName");
    }

    public String getInstancePrefix() {
        return "Views";
    }

    public JetRptView addRptView(JetRptView view) {
        return (JetRptView) add(view);
    }

    public JetRptView getRptView(String name) {
        // A null name matches nothing, so an unset current view name gives a null current view.
        if (name == null)
            return null;
        for (int i = 0; i < children.size(); i++) {
            JetRptView view = (JetRptView) children.elementAt(i);
            if (name.equals(view.getInstName()))
                return view;
        }
        return null;
    }

    /** Removes the named view; the first remaining view becomes current if it was current. */
    public JetRptView removeView(String name) {
        JetRptView view = getRptView(name);
        if (view != null) {
            remove(view);
            // This is checked after the removal. With views A, B and C and A current, removing A
            // makes B current.
            if (name.equals(getCurViewName()))
                setCurrentViewName(children.size() > 0 ? ((JetRptView) children.elementAt(0)).getInstName() : null);
        }
        return view;
    }

    public String getCurViewName() {
        return currentViewName.get();
    }

    public void setCurrentViewName(String name) {
        currentViewName.set(name);
    }

    public JetRptView getCurRptView() {
        return getRptView(getCurViewName());
    }

    public String[] getAllViewNames() {
        String[] names = new String[children.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((JetRptView) children.elementAt(i)).getInstName();
        return names;
    }

    /** The names of the views whose status is open. */
    public String[] getOpenedViewNames() {
        // The names are collected in a vector first because the count of open views is known only
        // when the scan ends.
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            JetRptView view = (JetRptView) children.elementAt(i);
            if (view.getStatus() == JetRptView.STATUS_OPEN)
                v.addElement(view.getInstName());
        }
        String[] names = new String[v.size()];
        v.copyInto(names);
        return names;
    }

    public JetObject add(JetObject child) {
        // Adding a view already held keeps its position. A new view goes last and is not made
        // current by add.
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
