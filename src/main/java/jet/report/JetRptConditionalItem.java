/*
 * Stores the property changes of one condition as a flat list of "name=value" strings and rebuilds
 * them into a name-to-values map on request. The condition's filter is kept in the child list that
 * add and remove manage.
 */
package jet.report;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetVector;

/**
 * One condition of a map component: its filter (the first child) and the property values
 * that apply when it holds, saved as "name=value" entries; a property may have several.
 */
public class JetRptConditionalItem extends JetRptObject implements JetContainable {

    Vector children = new Vector(1);

    public JetVector conditionChangeds;

    public JetRptConditionalItem() {
        conditionChangeds = new JetVector(this, "ConditionChangeds");
    }

    public String getInstancePrefix() {
        return "ConditionalItem";
    }

    public void appendConditionChanged(String name, String value) {
        // A null value is stored as an empty string, so name color with null becomes "color=".
        conditionChangeds.get().addElement(name + "=" + (value == null ? "" : value));
    }

    public void clearAllConditionChanged() {
        conditionChangeds.get().removeAllElements();
    }

    /** Property name to the Vector of its values. */
    public Map getConditionChangeds() {
        // Example: entries "color=red", "color=blue" and "size" give color mapped to [red, blue]
        // and size to [""]. Only the first '=' splits, so "f=a=b" gives f the value "a=b". A fresh
        // map is built on each call.
        Hashtable map = new Hashtable();
        Vector entries = conditionChangeds.get();
        for (int i = 0; i < entries.size(); i++) {
            String s = (String) entries.elementAt(i);
            int k = s.indexOf('=');
            String name = k < 0 ? s : s.substring(0, k);
            Vector values = (Vector) map.get(name);
            if (values == null) {
                values = new Vector();
                map.put(name, values);
            }
            values.addElement(k < 0 ? "" : s.substring(k + 1));
        }
        return map;
    }

    /**
     * Adding a held child does nothing. A new one leaves its old parent first, so it is never held
     * twice.
     */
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
            // beforeRemoved runs while the parent link still points here.
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    /**
     * Broadcasts are not passed on to the children.
     */
    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }
}
