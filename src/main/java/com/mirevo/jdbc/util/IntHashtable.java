package com.mirevo.jdbc.util;

import java.util.Hashtable;
import java.util.Enumeration;

/**
 * Maps int keys to one int value each; a missing key reads as -1. Values can be looked up back
 * to their keys.
 */
public class IntHashtable {
    private Hashtable table;

    public IntHashtable(int capacity) {
        table = new Hashtable(Math.max(1, capacity));
    }

    public void put(int key, int value) {
        table.put(new Integer(key), new Integer(value));
    }

    public int get(int key) {
        Integer value = (Integer) table.get(new Integer(key));
        // A key mapped to -1 reads the same as a missing key; containsKey tells them apart.
        return value == null ? -1 : value.intValue();
    }

    public boolean containsKey(int key) {
        return table.containsKey(new Integer(key));
    }

    /**
     * Whether some key maps to the value.
     */
    public boolean contains(int value) {
        // Hashtable.contains searches values, not keys.
        return table.contains(new Integer(value));
    }

    /**
     * The smallest key that maps to the value, or -1 when none does.
     */
    public int getKey(int value) {
        // Keys come in no set order, so the smallest match is tracked as the loop goes.
        int result = -1;
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            Integer key = (Integer) keys.nextElement();
            if (((Integer) table.get(key)).intValue() == value && (result == -1 || key.intValue() < result)) {
                result = key.intValue();
            }
        }
        return result;
    }

    /**
     * All keys that map to the value, smallest first.
     */
    public IntCircle getKeys(int value) {
        // Sized for every key, the most that can match.
        int[] found = new int[table.size()];
        int n = 0;
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            if (((Integer) table.get(key)).intValue() == value) {
                found[n++] = key.intValue();
            }
        }
        // Only the first n slots hold matches; the rest stay unsorted zeros and are not copied.
        java.util.Arrays.sort(found, 0, n);
        IntCircle keys = new IntCircle(n);
        for (int i = 0; i < n; i++) {
            keys.addElement(found[i]);
        }
        return keys;
    }

    public int size() {
        return table.size();
    }

    public void clear() {
        table.clear();
    }
}
