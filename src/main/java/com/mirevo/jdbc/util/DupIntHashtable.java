package com.mirevo.jdbc.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps int keys to any number of int values, kept in the order they were put.
 */
public class DupIntHashtable {
    private Hashtable table;

    public DupIntHashtable(int capacity) {
        // Capacity is raised to at least 1, since Hashtable rejects a negative one.
        table = new Hashtable(Math.max(1, capacity));
    }

    public void put(int key, int value) {
        Integer k = new Integer(key);
        IntCircle values = (IntCircle) table.get(k);
        if (values == null) {
            values = new IntCircle();
            table.put(k, values);
        }
        // Duplicates are kept: putting (1, 5) twice stores 5 twice under 1.
        values.addElement(value);
    }

    /**
     * The values of the key, with the cursor at the start; empty when the key has none.
     */
    public IntCircle getAll(int key) {
        IntCircle values = (IntCircle) table.get(new Integer(key));
        if (values == null) {
            // A missing key gets a fresh list that is not stored, so adding to it leaves the table
            // unchanged.
            return new IntCircle(1);
        }
        // The stored list itself is returned, so everyone walking this key shares one cursor.
        values.reStart();
        return values;
    }

    /**
     * The keys that have the value among theirs, smallest first.
     */
    public IntCircle getKeys(int value) {
        // Sized for every key, the most that can match. Hashtable gives keys in no set order,
        // hence the sort.
        int[] found = new int[table.size()];
        int n = 0;
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            if (((IntCircle) table.get(key)).contains(value)) {
                found[n++] = key.intValue();
            }
        }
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
