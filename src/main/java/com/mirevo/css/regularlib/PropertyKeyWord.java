package com.mirevo.css.regularlib;

import java.util.Hashtable;

import jet.naming.PropertyNameConstant;

/**
 * The property names a style sheet may use. They are the report property names, and a
 * property's index is its number in PropertyNameConstant, so the names the validator writes
 * are the names of the report objects' properties. As in CSS, a name is looked up whatever
 * its case.
 */
public class PropertyKeyWord {
    private static final Hashtable INDEXES = new Hashtable();

    static {
        String[] names = PropertyNameConstant.PROPERTY_NAMES;
        // Runs from the last name to the first, so when names differ only in case, the lowest
        // index is the one kept.
        for (int i = names.length - 1; i >= 0; i--) {
            INDEXES.put(names[i].toLowerCase(), new Integer(i));
        }
    }

    /**
     * The index of the property name, Integer.MIN_VALUE for a name that is not a property.
     */
    public static int getPropertyIndex(String name) {
        // A null name gives the same answer as an unknown one.
        Integer index = name == null ? null : (Integer) INDEXES.get(name.toLowerCase());
        // The result is negative, so CSSRegulationV8 rejects it and never treats it as a real
        // index.
        return index == null ? Integer.MIN_VALUE : index.intValue();
    }

    /** The property name of the index, null for an index out of range. */
    public static String getPropertyName(int index) {
        // The bounds are checked here, so getNameByID is only called with an index in range.
        return index >= 0 && index < PropertyNameConstant.PROPERTY_NAMES.length
                ? PropertyNameConstant.getNameByID(index) : null;
    }

    public static int getPropertyCount() {
        return PropertyNameConstant.PROPERTY_NAMES.length;
    }
}
