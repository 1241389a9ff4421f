/*
 * A top-level sheet of type text/css with no owner node, parent sheet or owner rule. It holds an
 * href, a title, a disabled flag and its rule list, and setRuleList can replace that list
 * wholesale. Rules are added and removed by index, and new rules are parsed from text.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.css.sac.impl.parser.JCSSDOMParser;
import com.mirevo.dom.css.JCSSRuleList;
import com.mirevo.dom.css.JCSSStyleSheet;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

/**
 * A style sheet: its rules, and the place it was read from.
 */
public class JCSSStyleSheetImpl implements JCSSStyleSheet {
    private JCSSRuleList rules = new JCSSRuleListImpl();
    private MediaList media = new MediaListImpl();
    /**
     * Only stored and returned. Nothing in this class reads it.
     */
    private boolean disabled;
    /**
     * Null when the sheet was built without one.
     */
    private String href;
    private String title;

    public JCSSStyleSheetImpl() {
    }

    public JCSSStyleSheetImpl(String href) {
        this.href = href;
    }

    public void setRuleList(JCSSRuleList ruleList) {
        this.rules = ruleList;
    }

    public String getType() {
        return "text/css";
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Node getOwnerNode() {
        return null;
    }

    public StyleSheet getParentStyleSheet() {
        return null;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MediaList getMedia() {
        return media;
    }

    public CSSRule getOwnerRule() {
        return null;
    }

    public CSSRuleList getCssRules() {
        return rules;
    }

    public int insertRule(String rule, int index) throws DOMException {
        // An index equal to the length appends. The rule is parsed with this sheet as its sheet
        // and no parent rule, as for a rule at the top level.
        if (index < 0 || index > rules.getLength()) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, String.valueOf(index));
        }
        rules.insert(JCSSDOMParser.newInstance().parseRule(rule, this, null), index);
        return index;
    }

    public void deleteRule(int index) throws DOMException {
        if (index < 0 || index >= rules.getLength()) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, String.valueOf(index));
        }
        rules.delete(index);
    }

    public String toString() {
        // Lists each rule's text on its own line.
        return rules.toString();
    }
}
