/*
 * run walks the sheet's rules, skips those that are not style rules, and passes each selector to
 * collect(Selector, tag). Descendant, child and adjacent selectors are cut down to their rightmost
 * part. Only a conditional selector whose element passes matches adds anything: collect(Condition)
 * then descends through combined conditions and adds id and class values to the sets the caller
 * passed in. Nothing is cleared, so repeated runs add to the same sets.
 */
package jet.css.util;

import java.util.Set;

import com.mirevo.dom.css.JCSSStyleRule;
import com.mirevo.dom.css.JCSSStyleSheet;

import jet.controls.JetObject;
import jet.naming.ClassType;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;

/**
 * Collects the ids and classes that the style sheet's selectors use for a report object: the
 * id and class conditions of every selector whose element (its rightmost part) is the object's
 * class tag or "*".
 */
public class GetUsedIdClsCondition implements Runnable {
    private Set idset;
    private Set clsset;
    private JCSSStyleSheet style;
    private JetObject jobj;

    public GetUsedIdClsCondition(Set idset, Set clsset, JCSSStyleSheet style, JetObject jobj) {
        this.idset = idset;
        this.clsset = clsset;
        this.style = style;
        this.jobj = jobj;
    }

    public void run() {
        if (style == null || jobj == null) {
            return;
        }
        // The tag comes from the object's runtime class name, so a subclass is looked up under its
        // own class name.
        String tag = ClassType.getClassTagByClassName(jobj.getClass().getName());
        CSSRuleList rules = style.getCssRules();
        // A null rule list is treated as empty.
        for (int i = 0; rules != null && i < rules.getLength(); i++) {
            CSSRule rule = rules.item(i);
            if (!(rule instanceof JCSSStyleRule)) {
                continue;
            }
            SelectorList selectors = ((JCSSStyleRule) rule).getSelectors();
            for (int j = 0; selectors != null && j < selectors.getLength(); j++) {
                collect(selectors.item(j), tag);
            }
        }
    }

    private void collect(Selector selector, String tag) {
        // A bare element selector has no conditions and falls to default, adding nothing. A
        // conditional selector such as tag.warn puts "warn" in the class set.
        switch (selector.getSelectorType()) {
            case Selector.SAC_DESCENDANT_SELECTOR:
            case Selector.SAC_CHILD_SELECTOR:
                // The ancestor or parent part is ignored, so in "A B#x" the id x is added only
                // when B matches the tag.
                collect(((DescendantSelector) selector).getSimpleSelector(), tag);
                break;
            case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
                // In "E1 + E2" the sibling selector is E2, the rightmost part, so E1 is not
                // checked.
                collect(((SiblingSelector) selector).getSiblingSelector(), tag);
                break;
            case Selector.SAC_CONDITIONAL_SELECTOR:
                ConditionalSelector conditional = (ConditionalSelector) selector;
                // When the simple selector is not an element selector, matches returns false and
                // the conditions are skipped.
                if (matches(conditional.getSimpleSelector(), tag)) {
                    collect(conditional.getCondition());
                }
                break;
            default:
                break;
        }
    }

    private boolean matches(Selector selector, String tag) {
        if (selector.getSelectorType() != Selector.SAC_ELEMENT_NODE_SELECTOR) {
            return false;
        }
        String name = ((ElementSelector) selector).getLocalName();
        // A null local name is how SAC gives an omitted element, so a selector like ".cls" alone
        // matches every tag, just as "*" does.
        return name == null || name.equals("*") || name.equals(tag);
    }

    private void collect(Condition condition) {
        if (condition == null) {
            return;
        }
        switch (condition.getConditionType()) {
            // AND and OR are treated alike, and both sides are collected. For example, "#a.b" adds
            // id a and class b.
            case Condition.SAC_AND_CONDITION:
            case Condition.SAC_OR_CONDITION:
                collect(((CombinatorCondition) condition).getFirstCondition());
                collect(((CombinatorCondition) condition).getSecondCondition());
                break;
            case Condition.SAC_ID_CONDITION:
                idset.add(((AttributeCondition) condition).getValue());
                break;
            case Condition.SAC_CLASS_CONDITION:
                clsset.add(((AttributeCondition) condition).getValue());
                break;
            // Attribute, pseudo-class, negation and other condition types add nothing.
            default:
                break;
        }
    }
}
