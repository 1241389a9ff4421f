/*
 * Base of the rule classes: it stores the parent sheet and rule, and it rejects setCssText.
 * toString gives the CSS text that each subclass renders through getCssText.
 */
package com.mirevo.dom.css.impl;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * What all rules have: their type, the sheet and the rule they belong to.
 */
public abstract class JCSSRuleImpl implements CSSRule {
    /**
     * Protected so that subclasses can pass the sheet on when they parse nested rules, as the
     * media rule does.
     */
    protected CSSStyleSheet parentStyleSheet;
    protected CSSRule parentRule;

    protected JCSSRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule) {
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
    }

    public void setCssText(String cssText) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read only rule");
    }

    public CSSStyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public String toString() {
        return getCssText();
    }
}
