/*
 * An @page rule holds a page selector and a declaration block created with this rule as its
 * parent, and renders both as CSS text.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.dom.css.JCSSPageRule;
import com.mirevo.dom.css.JCSSStyleDeclaration;

import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * An @page rule: its page selector, such as ":first", and its declarations.
 */
public class JCSSPageRuleImpl extends JCSSRuleImpl implements JCSSPageRule {
    private String selectorText;
    private JCSSStyleDeclaration style;

    public JCSSPageRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, String selectorText) {
        super(parentStyleSheet, parentRule);
        // A null selector becomes empty so that getCssText can test its length. The block is
        // created here, so getStyle gives a block for every rule built this way.
        this.selectorText = selectorText == null ? "" : selectorText;
        this.style = new JCSSStyleDeclarationImpl(this);
    }

    public short getType() {
        return PAGE_RULE;
    }

    public String getSelectorText() {
        return selectorText;
    }

    public void setSelectorText(String selectorText) throws DOMException {
        this.selectorText = selectorText;
    }

    public CSSStyleDeclaration getStyle() {
        return style;
    }

    public Hashtable getDeclarations() {
        return style.getDeclarations();
    }

    public String getCssText() {
        // An empty selector is left out, giving "@page { margin: 1in }" instead of "@page :first {
        // margin: 1in }".
        return "@page" + (selectorText.length() > 0 ? " " + selectorText : "") + " { " + style.getCssText() + " }";
    }
}
