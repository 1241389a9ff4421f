/*
 * Wraps a chain of SAC lexical units as a read-only DOM CSS value. The constructor decides its
 * shape. A chain of more than one unit becomes a list, with one item for each non-comma unit, and
 * each unit is seen alone through SingleUnit. A single unit stays a primitive. The primitive
 * getters read the first unit of the chain, and counter, rect and color values turn their
 * parameter units into item values through parameters(). Every setter throws, so a value does not
 * change after construction.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.css.sac.impl.JRLexicalUnitImpl;

import java.util.Vector;

import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.Counter;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;

/**
 * A property value made from its lexical units: one unit is a primitive value, several units
 * parted by spaces or commas are a value list, and "inherit" is the inherit value.
 */
public class CSSValueImpl implements CSSPrimitiveValue, CSSValueList {
    /**
     * The first unit. For a list it still heads the whole chain, so getCssText and the primitive
     * getters read from it.
     */
    private LexicalUnit unit;
    /**
     * Item values of a list. A single unit leaves this null, which is what makes getCssValueType
     * report a primitive or inherit.
     */
    private Vector items;

    public CSSValueImpl(LexicalUnit unit) {
        this.unit = unit;
        // A null unit, or a unit with nothing after it, leaves items null. For "1px solid red" the
        // loop builds three items. For "Arial, serif" the comma is skipped and two items remain.
        // Other operators, such as a slash, are kept as items and report CSS_UNKNOWN.
        if (unit != null && unit.getNextLexicalUnit() != null) {
            items = new Vector();
            for (LexicalUnit u = unit; u != null; u = u.getNextLexicalUnit()) {
                if (u.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA) {
                    // Each unit is wrapped by single, so the item's own constructor sees no next
                    // unit and builds a primitive instead of another list of the rest of the
                    // chain.
                    items.addElement(new CSSValueImpl(single(u)));
                }
            }
        }
    }

    // the unit alone, without the units after it
    private static LexicalUnit single(LexicalUnit u) {
        // The last unit of a chain already has no next unit and is used as it is. Only units
        // followed by others need the wrapper.
        return u.getNextLexicalUnit() == null ? u : new SingleUnit(u);
    }

    /**
     * A unit seen without the units following it.
     */
    private static class SingleUnit implements LexicalUnit {
        private LexicalUnit u;

        SingleUnit(LexicalUnit u) {
            this.u = u;
        }

        public short getLexicalUnitType() {
            return u.getLexicalUnitType();
        }

        /**
         * Hiding the neighbours in both directions is what cuts the unit out of its chain.
         * Parameters and sub-values still come from the wrapped unit, so a function value keeps
         * its arguments.
         */
        public LexicalUnit getNextLexicalUnit() {
            return null;
        }

        public LexicalUnit getPreviousLexicalUnit() {
            return null;
        }

        public int getIntegerValue() {
            return u.getIntegerValue();
        }

        public float getFloatValue() {
            return u.getFloatValue();
        }

        public String getDimensionUnitText() {
            return u.getDimensionUnitText();
        }

        public String getFunctionName() {
            return u.getFunctionName();
        }

        public LexicalUnit getParameters() {
            return u.getParameters();
        }

        public String getStringValue() {
            return u.getStringValue();
        }

        public LexicalUnit getSubValues() {
            return u.getSubValues();
        }
    }

    public LexicalUnit getLexicalUnit() {
        return unit;
    }

    // CSSValue

    public String getCssText() {
        // A value with no unit gives an empty text.
        return unit == null ? "" : JRLexicalUnitImpl.valueText(unit);
    }

    public void setCssText(String cssText) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read only value");
    }

    public short getCssValueType() {
        // A list is reported first. A chain that starts with "inherit" and has more units is
        // therefore a list, and only "inherit" alone gives CSS_INHERIT.
        if (items != null) {
            return CSS_VALUE_LIST;
        }
        if (unit != null && unit.getLexicalUnitType() == LexicalUnit.SAC_INHERIT) {
            return CSS_INHERIT;
        }
        return CSS_PRIMITIVE_VALUE;
    }

    // CSSValueList

    public int getLength() {
        // A primitive or inherit value reads as an empty list. Out-of-range and non-list lookups
        // give null rather than throwing.
        return items == null ? 0 : items.size();
    }

    public CSSValue item(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return (CSSValue) items.elementAt(index);
    }

    // CSSPrimitiveValue

    public short getPrimitiveType() {
        // The type comes from the first unit only, so a list such as "12px Arial" reports CSS_PX.
        // Integer and real both map to CSS_NUMBER, counter() and counters() both map to
        // CSS_COUNTER, and any other unit type, operators included, gives CSS_UNKNOWN.
        if (unit == null) {
            return CSS_UNKNOWN;
        }
        switch (unit.getLexicalUnitType()) {
            case LexicalUnit.SAC_INTEGER:
            case LexicalUnit.SAC_REAL:
                return CSS_NUMBER;
            case LexicalUnit.SAC_PERCENTAGE:
                return CSS_PERCENTAGE;
            case LexicalUnit.SAC_EM:
                return CSS_EMS;
            case LexicalUnit.SAC_EX:
                return CSS_EXS;
            case LexicalUnit.SAC_PIXEL:
                return CSS_PX;
            case LexicalUnit.SAC_CENTIMETER:
                return CSS_CM;
            case LexicalUnit.SAC_MILLIMETER:
                return CSS_MM;
            case LexicalUnit.SAC_INCH:
                return CSS_IN;
            case LexicalUnit.SAC_POINT:
                return CSS_PT;
            case LexicalUnit.SAC_PICA:
                return CSS_PC;
            case LexicalUnit.SAC_DEGREE:
                return CSS_DEG;
            case LexicalUnit.SAC_RADIAN:
                return CSS_RAD;
            case LexicalUnit.SAC_GRADIAN:
                return CSS_GRAD;
            case LexicalUnit.SAC_MILLISECOND:
                return CSS_MS;
            case LexicalUnit.SAC_SECOND:
                return CSS_S;
            case LexicalUnit.SAC_HERTZ:
                return CSS_HZ;
            case LexicalUnit.SAC_KILOHERTZ:
                return CSS_KHZ;
            case LexicalUnit.SAC_DIMENSION:
                return CSS_DIMENSION;
            case LexicalUnit.SAC_STRING_VALUE:
                return CSS_STRING;
            case LexicalUnit.SAC_URI:
                return CSS_URI;
            case LexicalUnit.SAC_IDENT:
                return CSS_IDENT;
            case LexicalUnit.SAC_ATTR:
                return CSS_ATTR;
            case LexicalUnit.SAC_COUNTER_FUNCTION:
            case LexicalUnit.SAC_COUNTERS_FUNCTION:
                return CSS_COUNTER;
            case LexicalUnit.SAC_RECT_FUNCTION:
                return CSS_RECT;
            case LexicalUnit.SAC_RGBCOLOR:
                return CSS_RGBCOLOR;
            default:
                return CSS_UNKNOWN;
        }
    }

    public void setFloatValue(short unitType, float floatValue) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read only value");
    }

    /**
     * The number of the value; the unit type asked for is not converted to.
     */
    public float getFloatValue(short unitType) throws DOMException {
        if (unit == null) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, "no value");
        }
        // Integer units are read through getIntegerValue and every other unit through
        // getFloatValue. So "12px" gives 12.0 whatever unit type is asked for.
        if (unit.getLexicalUnitType() == LexicalUnit.SAC_INTEGER) {
            return unit.getIntegerValue();
        }
        return unit.getFloatValue();
    }

    public void setStringValue(short stringType, String stringValue) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read only value");
    }

    /**
     * The text of a string, URI, identifier or attribute value; any other value gives its CSS
     * text, since the report style code reads every primitive value as text before its type.
     */
    public String getStringValue() throws DOMException {
        // The choice follows the first unit's type. A list headed by an identifier therefore gives
        // only that identifier, while a list headed by a length gives the text of the whole value.
        switch (getPrimitiveType()) {
            case CSS_STRING:
            case CSS_URI:
            case CSS_IDENT:
            case CSS_ATTR:
                return unit.getStringValue();
            default:
                return getCssText();
        }
    }

    public Counter getCounterValue() throws DOMException {
        if (getPrimitiveType() != CSS_COUNTER) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, "not a counter");
        }
        // The parameters are read once and captured by the returned counter. For counter(item,
        // upper-roman) they are [item, upper-roman]: identifier item, list style upper-roman,
        // separator null. For counters(item, ".", upper-roman) the separator is "." and the list
        // style upper-roman. counters(item, ".") has only two parameters, so its list style is
        // null.
        final Vector params = parameters();
        final boolean counters = unit.getLexicalUnitType() == LexicalUnit.SAC_COUNTERS_FUNCTION;
        return new Counter() {
            public String getIdentifier() {
                return params.size() > 0 ? ((CSSPrimitiveValue) params.elementAt(0)).getStringValue() : null;
            }

            public String getListStyle() {
                return params.size() > (counters ? 2 : 1) ? ((CSSPrimitiveValue) params.lastElement()).getStringValue() : null;
            }

            public String getSeparator() {
                return counters && params.size() > 1 ? ((CSSPrimitiveValue) params.elementAt(1)).getStringValue() : null;
            }
        };
    }

    public Rect getRectValue() throws DOMException {
        if (getPrimitiveType() != CSS_RECT) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, "not a rect");
        }
        // The parameters are read in top, right, bottom, left order. A getter whose parameter is
        // absent throws ArrayIndexOutOfBoundsException from the vector.
        final Vector params = parameters();
        return new Rect() {
            public CSSPrimitiveValue getTop() {
                return (CSSPrimitiveValue) params.elementAt(0);
            }

            public CSSPrimitiveValue getRight() {
                return (CSSPrimitiveValue) params.elementAt(1);
            }

            public CSSPrimitiveValue getBottom() {
                return (CSSPrimitiveValue) params.elementAt(2);
            }

            public CSSPrimitiveValue getLeft() {
                return (CSSPrimitiveValue) params.elementAt(3);
            }
        };
    }

    public RGBColor getRGBColorValue() throws DOMException {
        if (getPrimitiveType() != CSS_RGBCOLOR) {
            throw new DOMException(DOMException.INVALID_ACCESS_ERR, "not a color");
        }
        // For rgb(255, 0, 0) the commas are dropped, leaving three number values. toString
        // rebuilds "rgb(255, 0, 0)" from their CSS texts.
        final Vector params = parameters();
        return new RGBColor() {
            public CSSPrimitiveValue getRed() {
                return (CSSPrimitiveValue) params.elementAt(0);
            }

            public CSSPrimitiveValue getGreen() {
                return (CSSPrimitiveValue) params.elementAt(1);
            }

            public CSSPrimitiveValue getBlue() {
                return (CSSPrimitiveValue) params.elementAt(2);
            }

            public String toString() {
                return "rgb(" + getRed().getCssText() + ", " + getGreen().getCssText() + ", " + getBlue().getCssText() + ")";
            }
        };
    }

    // the parameters of a function value, without the commas
    private Vector parameters() {
        Vector params = new Vector();
        // Expects a function unit, whose parameters form their own chain with commas between them.
        // Each parameter is wrapped like a list item so that it becomes a primitive value.
        for (LexicalUnit u = unit.getParameters(); u != null; u = u.getNextLexicalUnit()) {
            if (u.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA) {
                params.addElement(new CSSValueImpl(single(u)));
            }
        }
        return params;
    }

    public String toString() {
        return getCssText();
    }
}
