package jet.report;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The type of a chart. Its names are the chart types the chart offers; the value of a name
 * is an Integer (a built-in type) or an ArrayList of {group, index} pairs (a combined chart).
 * Listeners hear of every change of value.
 */
public class JetChartTypeEnumeration extends JetProperty {

    /** Set when the value was changed while the report runs, not in the template. */
    public boolean runtime = false;

    private Hashtable types = new Hashtable();
    private Vector listeners = new Vector(1);

    public JetChartTypeEnumeration() {
        super();
    }

    public JetChartTypeEnumeration(JetObject owner, String name) {
        super(owner, name);
    }

    /** The chart types offered: name to Integer or ArrayList. */
    public void setEnumerationSet(Hashtable types) {
        // A null table is replaced by an empty one, so set and toString never look up in null.
        this.types = types == null ? new Hashtable() : types;
    }

    public void add(String name, ArrayList pairs) {
        types.put(name, pairs);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A listener is added at most once.
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public Object get() {
        return value;
    }

    /**
     * Every listener is called, each with its own event carrying the old and new value, even when
     * the two are equal.
     */
    public void set(Object v) {
        Object old = value;
        value = v;
        for (int i = 0; i < listeners.size(); i++)
            ((PropertyChangeListener) listeners.elementAt(i)).propertyChange(new PropertyChangeEvent(this, getName(), old, v));
    }

    /** Takes a type name, or the number of a built-in type. */
    public void set(String s) {
        if (s == null || s.trim().length() == 0) {
            set((Object) null);
            return;
        }
        // A type name takes precedence over a number, so a text that names a type is never parsed.
        // A text that is neither throws NumberFormatException.
        Object v = types.get(s.trim());
        if (v == null)
            v = new Integer(Integer.parseInt(s.trim()));
        set(v);
    }

    /** The name of the current value, or its number for a type without a name. */
    public String toString() {
        // Returns the first name whose value equals the current one; if two names share a value,
        // which one wins depends on table order. A null value never matches and gives "".
        for (Enumeration e = types.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            if (types.get(k).equals(value))
                return (String) k;
        }
        return value == null ? "" : value.toString();
    }
}
