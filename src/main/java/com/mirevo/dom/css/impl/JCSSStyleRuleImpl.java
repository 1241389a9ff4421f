/*
 * A style rule holds its selector list, given whole or as one selector, and a declaration block
 * that stays null until setStyle is called. Its selector text is built from the selectors and
 * cannot be set.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.css.sac.impl.JRSelectorListImpl;
import com.mirevo.dom.css.JCSSStyleDeclaration;
import com.mirevo.dom.css.JCSSStyleRule;

import java.util.Hashtable;

import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * A style rule: its selectors and its declarations.
 */
public class JCSSStyleRuleImpl extends JCSSRuleImpl implements JCSSStyleRule {
    private SelectorList selectors;
    private CSSStyleDeclaration style;

    public JCSSStyleRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, SelectorList selectors) {
        super(parentStyleSheet, parentRule);
        this.selectors = selectors;
    }

    public JCSSStyleRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, Selector selector) {
        super(parentStyleSheet, parentRule);
        JRSelectorListImpl list = new JRSelectorListImpl();
        // A single selector is wrapped in a one-item list, so the rest of the class only deals
        // with lists.
        list.addSelector(selector);
        this.selectors = list;
    }

    public short getType() {
        return STYLE_RULE;
    }

    public SelectorList getSelectors() {
        return selectors;
    }

    public String getSelectorText() {
        // Selectors are joined with ", ", so h1 and h2 give "h1, h2". addAndMerge in the rule list
        // compares this text, so two rules merge only when their selectors render the same.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectors.getLength(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(selectors.item(i));
        }
        return buffer.toString();
    }

    public void setSelectorText(String selectorText) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read only rule");
    }

    public CSSStyleDeclaration getStyle() {
        return style;
    }

    public void setStyle(CSSStyleDeclaration style) {
        this.style = style;
    }

    public Hashtable getDeclarations() {
        // A rule with no style, or with another kind of declaration block, gives an empty table.
        if (style instanceof JCSSStyleDeclaration) {
            return ((JCSSStyleDeclaration) style).getDeclarations();
        }
        return new Hashtable();
    }

    public String getCssText() {
        // A rule with no style yet renders as "h1 {  }" with an empty body.
        return getSelectorText() + " { " + (style == null ? "" : style.getCssText()) + " }";
    }
}
