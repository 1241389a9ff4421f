package com.mirevo.css.regularlib;

import java.util.Hashtable;
import java.util.Map;

/**
 * The shorthand properties and the unit properties they stand for, by property index (Integer
 * to int[]). The two box shorthands (PropertyNameConstant 525 and 522) stand for their four
 * sides, as the style handler reads them; their combined forms 331 and 328 are expanded by the
 * validator itself.
 */
public class CSSPropToJMap {
    public static Map getMappingLibHash() {
        // Each call builds a new table, so a caller may change its own without affecting other
        // callers.
        Hashtable map = new Hashtable();
        map.put(new Integer(525), new int[] { 1885, 1883, 1878, 1881 });
        map.put(new Integer(522), new int[] { 1884, 1882, 1877, 1880 });
        return map;
    }
}
