/*
 * An @media rule keeps its media list and its own rule list. insertRule and deleteRule check the
 * index before editing that list, and getCssText renders the media and the rules on one line.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.css.sac.impl.parser.JCSSDOMParser;
import com.mirevo.dom.css.JCSSMediaRule;
import com.mirevo.dom.css.JCSSRuleList;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

/**
 * An @media rule: its media and the rules for them.
 */
public class JCSSMediaRuleImpl extends JCSSRuleImpl implements JCSSMediaRule {
    private MediaList media;
    /**
     * Starts empty. getCssRules and getRuleList hand out this same list, so edits made through
     * either are seen by both.
     */
    private JCSSRuleList rules = new JCSSRuleListImpl();

    public JCSSMediaRuleImpl(CSSStyleSheet parentStyleSheet, CSSRule parentRule, MediaList media) {
        super(parentStyleSheet, parentRule);
        this.media = media;
    }

    public short getType() {
        return MEDIA_RULE;
    }

    public MediaList getMedia() {
        return media;
    }

    public CSSRuleList getCssRules() {
        return rules;
    }

    public JCSSRuleList getRuleList() {
        return rules;
    }

    public int insertRule(String rule, int index) throws DOMException {
        // An index equal to the length is allowed and appends. The new rule is parsed with this
        // rule passed as its parent, and the index is returned unchanged.
        if (index < 0 || index > rules.getLength()) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, String.valueOf(index));
        }
        CSSRule parsed = JCSSDOMParser.newInstance().parseRule(rule, parentStyleSheet, this);
        rules.insert(parsed, index);
        return index;
    }

    public void deleteRule(int index) throws DOMException {
        if (index < 0 || index >= rules.getLength()) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, String.valueOf(index));
        }
        rules.delete(index);
    }

    public String getCssText() {
        // For print media holding one rule this gives "@media print { p { color: red } }".
        StringBuffer buffer = new StringBuffer("@media ").append(media.getMediaText()).append(" {");
        for (int i = 0; i < rules.getLength(); i++) {
            buffer.append(' ').append(rules.item(i).getCssText());
        }
        return buffer.append(" }").toString();
    }
}
