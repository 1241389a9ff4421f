/*
 * Keeps rules in a vector in their order. addAndMerge folds a style rule into the first rule with
 * the same selector text instead of adding a second rule.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSRuleList;
import com.mirevo.dom.css.JCSSStyleDeclaration;

import java.util.Vector;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleRule;

/**
 * Rules in their order.
 */
public class JCSSRuleListImpl implements JCSSRuleList {
    private Vector rules = new Vector();

    public int getLength() {
        return rules.size();
    }

    public CSSRule item(int index) {
        if (index < 0 || index >= rules.size()) {
            return null;
        }
        return (CSSRule) rules.elementAt(index);
    }

    public void add(CSSRule rule) {
        rules.addElement(rule);
    }

    /**
     * There is no bounds check here, so an index out of range makes the vector throw. The sheet
     * and the media rule check the index before calling insert and delete.
     */
    public void insert(CSSRule rule, int index) {
        rules.insertElementAt(rule, index);
    }

    public void delete(int index) {
        rules.removeElementAt(index);
    }

    public void addAndMerge(CSSStyleRule rule) {
        String selectorText = rule.getSelectorText();
        for (int i = 0; i < rules.size(); i++) {
            CSSRule existing = (CSSRule) rules.elementAt(i);
            // The selector texts must be equal as strings, and both declaration blocks must be
            // JCSSStyleDeclaration; otherwise the rule is appended. Merging goes through
            // addProperty. If the existing p rule has "color: red !important" and the new one has
            // "color: blue; margin: 0", color stays red and margin is added. The same property
            // objects are added, not copies.
            if (existing.getType() == CSSRule.STYLE_RULE
                    && ((CSSStyleRule) existing).getSelectorText().equals(selectorText)
                    && ((CSSStyleRule) existing).getStyle() instanceof JCSSStyleDeclaration
                    && rule.getStyle() instanceof JCSSStyleDeclaration) {
                JCSSStyleDeclaration target = (JCSSStyleDeclaration) ((CSSStyleRule) existing).getStyle();
                JCSSStyleDeclaration source = (JCSSStyleDeclaration) rule.getStyle();
                for (int j = 0; j < source.getLength(); j++) {
                    JCSSProperty property = source.itemAt(j);
                    target.addProperty(property);
                }
                return;
            }
        }
        rules.addElement(rule);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < rules.size(); i++) {
            // Each rule's text is on its own line, with a newline after the last.
            buffer.append(rules.elementAt(i)).append('\n');
        }
        return buffer.toString();
    }
}
