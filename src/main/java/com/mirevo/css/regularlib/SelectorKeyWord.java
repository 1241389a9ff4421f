package com.mirevo.css.regularlib;

import java.util.Hashtable;

import jet.naming.ClassType;

/**
 * The element names a style sheet selector may use: "*" (index 0) and the class tags of the
 * report objects (ClassType.ClassTag, from index 1 in that order), which are the tag names the
 * style handler matches objects by.
 */
public class SelectorKeyWord {
    public static final int UNIVERSAL = 0;

    private static final String[] NAMES;
    private static final Hashtable INDEXES = new Hashtable();

    static {
        NAMES = new String[ClassType.ClassTag.length + 1];
        NAMES[UNIVERSAL] = "*";
        for (int i = 0; i < ClassType.ClassTag.length; i++) {
            NAMES[i + 1] = ClassType.ClassTag[i];
        }
        // Filled from the last index down, so for a name that appears twice the lower index is put
        // last and wins.
        for (int i = NAMES.length - 1; i >= 0; i--) {
            INDEXES.put(NAMES[i], new Integer(i));
        }
    }

    /**
     * The index of the selector name, Integer.MIN_VALUE for a name that is not supported.
     */
    public static int getSelectorIndex(String name) {
        // A null name is answered here because Hashtable.get throws NullPointerException for null.
        Integer index = name == null ? null : (Integer) INDEXES.get(name);
        return index == null ? Integer.MIN_VALUE : index.intValue();
    }

    /** The selector name of the index, null for an index out of range. */
    public static String getSelectorName(int index) {
        return index >= 0 && index < NAMES.length ? NAMES[index] : null;
    }

    /**
     * The count includes "*", so it is ClassTag.length + 1.
     */
    public static int getSelectorCount() {
        return NAMES.length;
    }
}
