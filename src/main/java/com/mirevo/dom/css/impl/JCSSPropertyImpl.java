/*
 * Holds one declaration. Only the value can change after construction.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.dom.css.JCSSProperty;

import org.w3c.dom.css.CSSValue;

/**
 * One declaration: name, value and the !important mark.
 */
public class JCSSPropertyImpl implements JCSSProperty {
    private String name;
    private CSSValue value;
    private boolean important;

    public JCSSPropertyImpl(String name, CSSValue value, boolean important) {
        this.name = name;
        this.value = value;
        this.important = important;
    }

    public String getName() {
        return name;
    }

    public CSSValue getValue() {
        return value;
    }

    public void setValue(CSSValue value) {
        this.value = value;
    }

    public boolean isImportant() {
        return important;
    }

    /**
     * The copy shares the value object. Calling setValue on the copy leaves the original's value
     * as it was.
     */
    public JCSSProperty duplate() {
        return new JCSSPropertyImpl(name, value, important);
    }

    public String toString() {
        // Renders as "color: red !important". A null value gives "color: " with nothing after it.
        return name + ": " + (value == null ? "" : value.getCssText()) + (important ? " !important" : "");
    }
}
