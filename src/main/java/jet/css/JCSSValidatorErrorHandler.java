package jet.css;

import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSStyleRule;

import org.w3c.css.sac.Selector;
import org.w3c.dom.css.CSSRule;

/**
 * Told of what the style sheet validator leaves out of a sheet.
 */
public interface JCSSValidatorErrorHandler {
    /** A rule that is not a style rule (@media, @import, ...). */
    void unsupportedRule(CSSRule rule);

    /** A selector of the rule that names no supported element. */
    void unsupportedSelector(JCSSStyleRule rule, Selector selector);

    /** A property whose value does not suit its type. */
    void invalidValue(JCSSStyleRule rule, JCSSProperty property);

    /** A property that is supported, but not for the rule's selector. */
    void invalidProperty(JCSSStyleRule rule, JCSSProperty property);

    /** A property that no selector supports. */
    void unsupportedProperty(JCSSProperty property);
}
