/*
 * Represents a CSS property value as a doubly linked chain of units. The factory methods and copy
 * build the chain by passing the preceding unit to the constructor, which links it forward. copy
 * turns a chain from any SAC implementation into one of these chains, recursing into function
 * parameters, so the result no longer refers to the source units. unitText and valueText turn
 * units back into CSS text, with number dropping a fraction of zero. They read units only through
 * the LexicalUnit interface, so they work for chains of any implementation.
 */
package com.mirevo.css.sac.impl;

import org.w3c.css.sac.LexicalUnit;

/**
 * A lexical unit of a property value: its type, its number or text, and the units before and
 * after it in the value.
 */
public class JRLexicalUnitImpl implements LexicalUnit {
    /**
     * One of the LexicalUnit SAC_ type constants; it decides which of the value fields below are
     * set and how unitText writes the unit.
     */
    private short type;
    /**
     * Set once by the constructor; next is filled in later, when a following unit of this class is
     * built with this one as its previous.
     */
    private LexicalUnit previous;
    private LexicalUnit next;
    /**
     * Holds integers too: SAC_INTEGER units keep their value here and getIntegerValue truncates it
     * back, which is exact for magnitudes up to 2^24, the range in which a float holds every
     * integer.
     */
    private float floatValue;
    private String stringValue;
    /**
     * Unit text of a number, used by unitText only for SAC_DIMENSION; the other number types print
     * a fixed suffix.
     */
    private String dimensionText;
    private String functionName;
    /**
     * First unit of a function's argument chain, returned by both getParameters and getSubValues.
     */
    private LexicalUnit parameters;

    protected JRLexicalUnitImpl(short type, LexicalUnit previous) {
        this.type = type;
        this.previous = previous;
        // Only a unit of this class can be linked forward; any other previous unit keeps its own
        // next, so the chain can be walked backward from here but not forward from that unit.
        if (previous instanceof JRLexicalUnitImpl) {
            ((JRLexicalUnitImpl) previous).next = this;
        }
    }

    /**
     * An identifier unit following previous, which may be null.
     */
    public static LexicalUnit createIdent(LexicalUnit previous, String value) {
        JRLexicalUnitImpl unit = new JRLexicalUnitImpl(SAC_IDENT, previous);
        unit.stringValue = value;
        return unit;
    }

    public static LexicalUnit createString(LexicalUnit previous, String value) {
        JRLexicalUnitImpl unit = new JRLexicalUnitImpl(SAC_STRING_VALUE, previous);
        unit.stringValue = value;
        return unit;
    }

    /**
     * type should be a number type such as SAC_PIXEL or SAC_DIMENSION; dimensionText matters to
     * unitText only for SAC_DIMENSION.
     */
    public static LexicalUnit createNumber(LexicalUnit previous, short type, float value, String dimensionText) {
        JRLexicalUnitImpl unit = new JRLexicalUnitImpl(type, previous);
        unit.floatValue = value;
        unit.dimensionText = dimensionText;
        return unit;
    }

    /**
     * A copy of a whole value, following its units from the given one.
     */
    public static LexicalUnit copy(LexicalUnit source) {
        LexicalUnit first = null;
        LexicalUnit previous = null;
        // Follows next links from source, so units before source are not copied. A null source
        // gives null, which also ends the recursion for functions without parameters.
        for (LexicalUnit unit = source; unit != null; unit = unit.getNextLexicalUnit()) {
            // Passing the last copy as previous links the new unit after it; the first copy gets
            // null, so the new chain starts here.
            JRLexicalUnitImpl copy = new JRLexicalUnitImpl(unit.getLexicalUnitType(), previous);
            switch (unit.getLexicalUnitType()) {
                case SAC_INTEGER:
                    // Integer units are read through getIntegerValue and stored as a float, so 3
                    // becomes 3.0f and reads back as 3.
                    copy.floatValue = unit.getIntegerValue();
                    break;
                case SAC_OPERATOR_COMMA:
                case SAC_OPERATOR_PLUS:
                case SAC_OPERATOR_MINUS:
                case SAC_OPERATOR_MULTIPLY:
                case SAC_OPERATOR_SLASH:
                case SAC_OPERATOR_MOD:
                case SAC_OPERATOR_EXP:
                case SAC_OPERATOR_LT:
                case SAC_OPERATOR_GT:
                case SAC_OPERATOR_LE:
                case SAC_OPERATOR_GE:
                case SAC_OPERATOR_TILDE:
                case SAC_INHERIT:
                    // Operators and inherit carry nothing but their type.
                    break;
                case SAC_IDENT:
                case SAC_STRING_VALUE:
                case SAC_URI:
                case SAC_ATTR:
                case SAC_UNICODERANGE:
                    copy.stringValue = unit.getStringValue();
                    break;
                case SAC_RGBCOLOR:
                case SAC_RECT_FUNCTION:
                case SAC_COUNTER_FUNCTION:
                case SAC_COUNTERS_FUNCTION:
                case SAC_FUNCTION:
                    copy.functionName = unit.getFunctionName();
                    // Recursive copy of the argument chain, so functions nested inside a
                    // function's arguments are copied at every depth.
                    copy.parameters = copy(unit.getParameters());
                    break;
                default:
                    // Every other type, including SAC_REAL and unit types such as SAC_EM, is
                    // treated as a number with an optional unit text.
                    copy.floatValue = unit.getFloatValue();
                    copy.dimensionText = unit.getDimensionUnitText();
                    break;
            }
            // Keeps the copy of source itself, which is the head that is returned.
            if (first == null) {
                first = copy;
            }
            previous = copy;
        }
        return first;
    }

    public short getLexicalUnitType() {
        return type;
    }

    public LexicalUnit getNextLexicalUnit() {
        return next;
    }

    public LexicalUnit getPreviousLexicalUnit() {
        return previous;
    }

    public int getIntegerValue() {
        // Truncates toward zero, so 2.9f gives 2.
        return (int) floatValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public String getDimensionUnitText() {
        return dimensionText;
    }

    public String getFunctionName() {
        return functionName;
    }

    public LexicalUnit getParameters() {
        return parameters;
    }

    public String getStringValue() {
        return stringValue;
    }

    public LexicalUnit getSubValues() {
        // Same chain as getParameters; this class keeps no separate sub-value list.
        return parameters;
    }

    /**
     * The CSS text of this unit alone.
     */
    public String toString() {
        return unitText(this);
    }

    /**
     * The CSS text of one unit of any implementation.
     */
    public static String unitText(LexicalUnit unit) {
        // Operators and inherit give fixed text, and numbers go through number, so 12.0 prints as
        // 12. Strings, URIs and attr are written around their string value as it is, and functions
        // get their arguments from valueText.
        switch (unit.getLexicalUnitType()) {
            case SAC_OPERATOR_COMMA:
                return ",";
            case SAC_OPERATOR_PLUS:
                return "+";
            case SAC_OPERATOR_MINUS:
                return "-";
            case SAC_OPERATOR_MULTIPLY:
                return "*";
            case SAC_OPERATOR_SLASH:
                return "/";
            case SAC_OPERATOR_MOD:
                return "%";
            case SAC_OPERATOR_EXP:
                return "^";
            case SAC_OPERATOR_LT:
                return "<";
            case SAC_OPERATOR_GT:
                return ">";
            case SAC_OPERATOR_LE:
                return "<=";
            case SAC_OPERATOR_GE:
                return ">=";
            case SAC_OPERATOR_TILDE:
                return "~";
            case SAC_INHERIT:
                return "inherit";
            case SAC_INTEGER:
                return String.valueOf(unit.getIntegerValue());
            case SAC_REAL:
                return number(unit.getFloatValue());
            case SAC_EM:
                return number(unit.getFloatValue()) + "em";
            case SAC_EX:
                return number(unit.getFloatValue()) + "ex";
            case SAC_PIXEL:
                return number(unit.getFloatValue()) + "px";
            case SAC_INCH:
                return number(unit.getFloatValue()) + "in";
            case SAC_CENTIMETER:
                return number(unit.getFloatValue()) + "cm";
            case SAC_MILLIMETER:
                return number(unit.getFloatValue()) + "mm";
            case SAC_POINT:
                return number(unit.getFloatValue()) + "pt";
            case SAC_PICA:
                return number(unit.getFloatValue()) + "pc";
            case SAC_PERCENTAGE:
                return number(unit.getFloatValue()) + "%";
            case SAC_DEGREE:
                return number(unit.getFloatValue()) + "deg";
            case SAC_GRADIAN:
                return number(unit.getFloatValue()) + "grad";
            case SAC_RADIAN:
                return number(unit.getFloatValue()) + "rad";
            case SAC_MILLISECOND:
                return number(unit.getFloatValue()) + "ms";
            case SAC_SECOND:
                return number(unit.getFloatValue()) + "s";
            case SAC_HERTZ:
                return number(unit.getFloatValue()) + "Hz";
            case SAC_KILOHERTZ:
                return number(unit.getFloatValue()) + "kHz";
            case SAC_DIMENSION:
                return number(unit.getFloatValue()) + unit.getDimensionUnitText();
            case SAC_URI:
                return "url(" + unit.getStringValue() + ")";
            case SAC_ATTR:
                return "attr(" + unit.getStringValue() + ")";
            case SAC_STRING_VALUE:
                // The string value goes between double quotes as it is.
                return "\"" + unit.getStringValue() + "\"";
            case SAC_RGBCOLOR:
                return "rgb(" + valueText(unit.getParameters()) + ")";
            case SAC_RECT_FUNCTION:
                return "rect(" + valueText(unit.getParameters()) + ")";
            case SAC_COUNTER_FUNCTION:
                return "counter(" + valueText(unit.getParameters()) + ")";
            case SAC_COUNTERS_FUNCTION:
                return "counters(" + valueText(unit.getParameters()) + ")";
            case SAC_FUNCTION:
                // General functions print their own name; for example, name calc with parameters
                // 1px, +, 2px gives "calc(1px + 2px)".
                return unit.getFunctionName() + "(" + valueText(unit.getParameters()) + ")";
            default:
                // Any type not listed, such as SAC_IDENT, prints its string value, or nothing when
                // that is null.
                return unit.getStringValue() == null ? "" : unit.getStringValue();
        }
    }

    /**
     * The CSS text of a whole value from the given unit on: units are parted by spaces, and a
     * comma follows its unit directly.
     */
    public static String valueText(LexicalUnit unit) {
        StringBuffer buffer = new StringBuffer();
        for (; unit != null; unit = unit.getNextLexicalUnit()) {
            // A comma is appended with no space before it, and the next unit then adds the space,
            // so 1px, comma, 2px reads as "1px, 2px"; an empty chain gives "".
            if (unit.getLexicalUnitType() == SAC_OPERATOR_COMMA) {
                buffer.append(",");
                continue;
            }
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            buffer.append(unitText(unit));
        }
        return buffer.toString();
    }

    private static String number(float value) {
        // Prints whole values without a fraction, so 2.0f becomes "2" and 1.5f becomes "1.5". A
        // value outside int range, such as 1e10f, fails this test because the cast saturates, and
        // Float.toString then prints it as "1.0E10".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }
}
