package com.mirevo.dom.css;

import org.w3c.dom.css.CSSMediaRule;

/**
 * An @media rule holding the rules for its media.
 */
public interface JCSSMediaRule extends CSSMediaRule {
    public JCSSRuleList getRuleList();
}
