package com.mirevo.css.regularlib;

/**
 * The value types of the style sheet properties, as bits: 0x10 a length, 0x20 a color, 0x40 any
 * known value, 0x80 text (0x83 quoted text); 0x2000 marks a combined property, 0x2100 one that
 * spreads a list of up to four values over the four sides of a box.
 */
public class JCSSPropType {
    public static final int LENGTH = 0x10;
    public static final int COLOR = 0x20;
    public static final int KNOWN = 0x40;
    public static final int COMBINED = 0x2000;
    /**
     * RECTANGLE includes the COMBINED bit: 0x2100 = 0x2000 | 0x100.
     */
    public static final int RECTANGLE = 0x2100;

    /** The side colors of a box (PropertyKeyWord 328), a combined color rectangle. */
    public static final int SIDE_COLORS = 328;
    /** The side widths of a box (PropertyKeyWord 331), a combined length rectangle. */
    public static final int SIDE_WIDTHS = 331;

    /**
     * The type of the property of the index: the two side properties are rectangles of colors
     * and of lengths; every other property takes any known value.
     */
    public static int getPropertyTypeByIndex(int index) {
        switch (index) {
            case SIDE_COLORS:
                // COMBINED | RECTANGLE | COLOR = 0x2120. The length rectangle below is 0x2110.
                // Testing a type against COMBINED is true for both.
                return COMBINED | RECTANGLE | COLOR;
            case SIDE_WIDTHS:
                return COMBINED | RECTANGLE | LENGTH;
            default:
                return KNOWN;
        }
    }
}
