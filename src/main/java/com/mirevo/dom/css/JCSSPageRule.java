package com.mirevo.dom.css;

import java.util.Hashtable;

import org.w3c.dom.css.CSSPageRule;

/**
 * An @page rule.
 */
public interface JCSSPageRule extends CSSPageRule {
    /**
     * The properties of the rule by name.
     */
    public Hashtable getDeclarations();
}
