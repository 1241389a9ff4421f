/*
 * Keeps a Hashtable plus a vector of its keys in the order each key was first put, so keys() and
 * elements() enumerate in that order. Only put, putAll, remove and clear keep that vector in step
 * with the table. All of them are synchronized on the table.
 */
package jet.universe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The fields of a catalog query (JetUQueryField) by their mapping names. The keys and elements
 * are enumerated in the order the fields were put.
 */
public class UMapTable extends Hashtable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds each key of the table once, in first-put order. Every change to the keys must update
     * it too.
     */
    private final Vector order = new Vector();

    public UMapTable() {
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        // A replaced value keeps the key's first position. Hashtable takes no null values, so a
        // null old value means the key is new.
        if (old == null)
            order.addElement(key);
        return old;
    }

    public synchronized void putAll(Map t) {
        for (java.util.Iterator it = t.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            put(e.getKey(), e.getValue());
        }
    }

    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        if (old != null)
            order.removeElement(key);
        return old;
    }

    public synchronized void clear() {
        super.clear();
        order.removeAllElements();
    }

    public synchronized Enumeration keys() {
        // A copy, so later puts or removes do not disturb an enumeration that is still in use.
        return ((Vector) order.clone()).elements();
    }

    public synchronized Enumeration elements() {
        Vector v = new Vector(order.size());
        for (int i = 0; i < order.size(); i++)
            v.addElement(get(order.elementAt(i)));
        return v.elements();
    }
}
