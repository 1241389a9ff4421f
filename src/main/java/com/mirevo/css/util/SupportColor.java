package com.mirevo.css.util;

import java.util.Hashtable;

/**
 * The color names a style sheet may use, with their RGB values.
 */
public class SupportColor {
    /**
     * Keys must stay lower case, since lookups lower the name first. Some names share a value,
     * such as gray and grey, or aqua and cyan.
     */
    private static final Object[][] COLORS = {
        { "black", new Integer(0x000000) }, { "silver", new Integer(0xc0c0c0) },
        { "gray", new Integer(0x808080) }, { "grey", new Integer(0x808080) },
        { "white", new Integer(0xffffff) }, { "maroon", new Integer(0x800000) },
        { "red", new Integer(0xff0000) }, { "purple", new Integer(0x800080) },
        { "fuchsia", new Integer(0xff00ff) }, { "magenta", new Integer(0xff00ff) },
        { "green", new Integer(0x008000) }, { "lime", new Integer(0x00ff00) },
        { "olive", new Integer(0x808000) }, { "yellow", new Integer(0xffff00) },
        { "navy", new Integer(0x000080) }, { "blue", new Integer(0x0000ff) },
        { "teal", new Integer(0x008080) }, { "aqua", new Integer(0x00ffff) },
        { "cyan", new Integer(0x00ffff) }, { "orange", new Integer(0xffa500) },
        { "pink", new Integer(0xffc0cb) }, { "darkgray", new Integer(0x404040) },
        { "lightgray", new Integer(0xc0c0c0) }, { "brown", new Integer(0xa52a2a) }
    };

    private static Hashtable colors = new Hashtable();

    static {
        for (int i = 0; i < COLORS.length; i++) {
            colors.put(COLORS[i][0], COLORS[i][1]);
        }
    }

    /**
     * Whether the name, in any case, is one of the supported color names.
     */
    public static boolean isDefinedColorIdent(String name) {
        // "RED" and "Red" match "red". Null is not a color.
        return name != null && colors.containsKey(name.toLowerCase());
    }

    /**
     * The RGB value of a color name as "0x" and six hex digits, such as "0xff0000" for red; text
     * that is not a color name is returned as it is.
     */
    public static String toRGBHex(String name) {
        Integer rgb = name == null ? null : (Integer) colors.get(name.toLowerCase());
        if (rgb == null) {
            // Null stays null.
            return name;
        }
        // toHexString drops leading zeros, hence the padding: navy 0x80 gives "80", then
        // "0x000080". Black 0 gives "0x000000".
        String hex = Integer.toHexString(rgb.intValue());
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "0x" + hex;
    }
}
