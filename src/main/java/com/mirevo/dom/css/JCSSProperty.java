package com.mirevo.dom.css;

import org.w3c.dom.css.CSSValue;

/**
 * One declaration of a style: a property name, its value and whether it is marked !important.
 */
public interface JCSSProperty {
    public String getName();

    public CSSValue getValue();

    public void setValue(CSSValue value);

    /**
     * True for !important. addProperty then keeps it against a later non-important property.
     */
    public boolean isImportant();

    /**
     * A copy of this property that shares the value.
     */
    public JCSSProperty duplate();
}
