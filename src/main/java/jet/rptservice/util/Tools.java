package jet.rptservice.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import com.mirevo.util.JRLog;

/**
 * Small helpers of the report services: traces, the text of arrays and collections for them,
 * and merging of name lists.
 */
public class Tools {

    /** Writes the message to the trace when the level is on. */
    public static void logTrace(int level, String msg) {
        if (JRLog.isTrace(level)) {
            JRLog.trace(level, msg);
        }
    }

    /** Writes the throwable, with its stack, to the trace when the level is on. */
    public static void logTrace(int level, Throwable t) {
        if (JRLog.isTrace(level)) {
            JRLog.trace(level, String.valueOf(t), t);
        }
    }

    /**
     * @return the text of the object for a trace: arrays (also of primitives and nested ones)
     *         and collections by their elements, maps by their entries, "null" for null
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        // Array.getLength and Array.get work on primitive arrays too, boxing each element, so an
        // int[] of 1 and 2 gives "[1, 2]".
        if (obj.getClass().isArray()) {
            sb.append('[');
            int n = Array.getLength(obj);
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                // Recursion handles nested arrays and collections. An element must not be the
                // container itself, or the recursion never ends.
                sb.append(toString(Array.get(obj, i)));
            }
            return sb.append(']').toString();
        }
        if (obj instanceof Collection) {
            sb.append('[');
            int i = 0;
            for (Iterator it = ((Collection) obj).iterator(); it.hasNext(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(toString(it.next()));
            }
            return sb.append(']').toString();
        }
        // Entries come in the map's own iteration order, for example "{a=1, b=2}".
        if (obj instanceof Map) {
            sb.append('{');
            int i = 0;
            for (Iterator it = ((Map) obj).entrySet().iterator(); it.hasNext(); i++) {
                Map.Entry e = (Map.Entry) it.next();
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(toString(e.getKey())).append('=').append(toString(e.getValue()));
            }
            return sb.append('}').toString();
        }
        // Any other object uses its own toString.
        return obj.toString();
    }

    /** Adds to dest the elements of src it does not hold yet, in their order. */
    public static void merge(Vector dest, Collection src) {
        // A null dest or src does nothing and throws nothing.
        if (dest == null || src == null) {
            return;
        }
        for (Iterator it = src.iterator(); it.hasNext();) {
            Object o = it.next();
            // An element added here is found by later checks, so duplicates within src are added
            // once. Matching uses equals.
            if (!dest.contains(o)) {
                dest.add(o);
            }
        }
    }

    /** Adds to dest the elements of src it does not hold yet, in their order. */
    public static void merge(Vector dest, Object[] src) {
        if (dest == null || src == null) {
            return;
        }
        for (int i = 0; i < src.length; i++) {
            if (!dest.contains(src[i])) {
                dest.add(src[i]);
            }
        }
    }

    /** @return the elements of the array in a new vector; an empty one for null */
    public static Vector toVector(Object[] array) {
        Vector v = new Vector();
        for (int i = 0; array != null && i < array.length; i++) {
            v.add(array[i]);
        }
        return v;
    }

    /** @return whether both are null or equal */
    public static boolean equals(Object a, Object b) {
        // Null equals only null. Otherwise a.equals(b) decides, so the result follows the equals
        // of a.
        return a == null ? b == null : a.equals(b);
    }

    /** @return whether the array holds an element equal to the object */
    public static boolean contains(Object[] array, Object o) {
        // A null array gives false, and a null element matches a null o.
        for (int i = 0; array != null && i < array.length; i++) {
            if (equals(array[i], o)) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the collection holds the object */
    public static boolean contains(Collection c, Object o) {
        // A null collection holds nothing.
        return c != null && c.contains(o);
    }
}
