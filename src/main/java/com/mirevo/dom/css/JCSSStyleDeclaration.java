package com.mirevo.dom.css;

import java.util.Hashtable;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * The declarations of a rule, kept as JCSSProperty objects in their order.
 */
public interface JCSSStyleDeclaration extends CSSStyleDeclaration {
    /**
     * The property object at index, where item() gives only its name. An index out of range
     * throws.
     */
    public JCSSProperty itemAt(int index);

    /**
     * Adds the property, or replaces the one of the same name unless that one is important and
     * this one is not.
     */
    public void addProperty(JCSSProperty property);

    /**
     * The properties by name.
     */
    public Hashtable getDeclarations();
}
