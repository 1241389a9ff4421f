package com.mirevo.dom.css;

import org.w3c.dom.css.CSSStyleSheet;

/**
 * A style sheet whose rule list can be replaced.
 */
public interface JCSSStyleSheet extends CSSStyleSheet {
    /**
     * Replaces the whole rule list at once.
     */
    public void setRuleList(JCSSRuleList ruleList);
}
