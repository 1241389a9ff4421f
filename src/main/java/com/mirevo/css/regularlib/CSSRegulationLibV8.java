package com.mirevo.css.regularlib;

import java.util.Hashtable;
import java.util.Map;

/**
 * The regulations of all selectors, by selector index (Integer). Every selector, the universal
 * one included, may set every report property; a selector index with no regulation allows none.
 */
public class CSSRegulationLibV8 {
    public static Map getRegulationLibHash() {
        Hashtable lib = new Hashtable();
        // Selectors and properties are both numbered from 0 up to their count minus one. A
        // selector index outside that range finds no regulation.
        int properties = PropertyKeyWord.getPropertyCount();
        for (int s = 0; s < SelectorKeyWord.getSelectorCount(); s++) {
            CSSRegulationV8 regulation = new CSSRegulationV8(s);
            for (int p = 0; p < properties; p++) {
                regulation.allow(p);
            }
            lib.put(new Integer(s), regulation);
        }
        return lib;
    }
}
