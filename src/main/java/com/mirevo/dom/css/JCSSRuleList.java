package com.mirevo.dom.css;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;

/**
 * A rule list that can be added to.
 */
public interface JCSSRuleList extends CSSRuleList {
    public void add(CSSRule rule);

    /**
     * The rule lands at index and the later rules move up one. The index may equal the length.
     */
    public void insert(CSSRule rule, int index);

    public void delete(int index);

    /**
     * Adds the style rule, or folds its properties into the rule already there with the same
     * selector text; the properties added later win.
     */
    public void addAndMerge(CSSStyleRule rule);
}
