/*
 * Validates a CSS style sheet against per-selector property regulations and rebuilds it as a new
 * sheet whose declaration values are rewritten as ident text. Input that is not already a
 * JCSSStyleSheet is converted first. Rules other than style rules are reported and dropped, and
 * each style rule is split into one new rule per supported selector. A declaration is kept only if
 * the regulation for that selector's keyword index allows the property and its value passes a type
 * check driven by JCSSPropType bit flags. Kept declarations are expanded into unit property names
 * and converted through ValueToUnit or SupportColor, while every rejection goes to an optional
 * error handler and to JRLog traces.
 */
package jet.css;

import com.mirevo.css.regularlib.CSSPropToJMap;
import com.mirevo.css.regularlib.CSSRegulationLibV8;
import com.mirevo.css.regularlib.CSSRegulationV8;
import com.mirevo.css.regularlib.JCSSPropType;
import com.mirevo.css.regularlib.PropertyKeyWord;
import com.mirevo.css.regularlib.SelectorKeyWord;
import com.mirevo.css.sac.impl.JRLexicalUnitImpl;
import com.mirevo.css.sac.impl.JRSelectorListImpl;
import com.mirevo.css.util.SupportColor;
import com.mirevo.css.util.W3CStyleSheetConvert;
import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSRuleList;
import com.mirevo.dom.css.JCSSStyleDeclaration;
import com.mirevo.dom.css.JCSSStyleRule;
import com.mirevo.dom.css.JCSSStyleSheet;
import com.mirevo.dom.css.impl.CSSValueImpl;
import com.mirevo.dom.css.impl.JCSSPropertyImpl;
import com.mirevo.dom.css.impl.JCSSRuleListImpl;
import com.mirevo.dom.css.impl.JCSSStyleDeclarationImpl;
import com.mirevo.dom.css.impl.JCSSStyleRuleImpl;
import com.mirevo.dom.css.impl.JCSSStyleSheetImpl;
import com.mirevo.util.JRLog;
import com.mirevo.validation.NoError;
import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationError;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.Validator;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.naming.PropertyNameConstant;
import jet.util.JStringToolKit;
import jet.util.ValueToUnit;

import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.RGBColor;

/**
 * Runs as a Validator whose check step does all of its work through validate, so the outcome
 * travels back in the context rather than as a returned error.
 */
public class CSSStyleSheetValidator extends Validator {

    /**
     * Validates the style sheet held by the context and stores the result
     * back into it.
     */
    protected ValidationError check(ValidationContext content) {
        // The cast throws ClassCastException for any other context type; the context must carry
        // the sheet to read and a result field to receive the rebuilt sheet.
        CSSStyleSheetValidateContext context =
                (CSSStyleSheetValidateContext)content;
        context.result = validate(context.sheet);
        // Always NoError: rejected rules, selectors, properties and values surface only through
        // errorHandler and the log, never through the Validator's error path.
        return NoError.getInstance();
    }


    /**
     * Since check returns only NoError, this receives nothing from this class and throws nothing.
     */
    protected void handleValidationError(ValidationError error)
            throws ValidationException {
        // Does nothing.
    }

    /**
     * Receives reports for dropped rules, selectors, properties and values; null by default, and
     * every call site checks for null, so without a handler problems reach only the JRLog traces.
     */
    JCSSValidatorErrorHandler errorHandler = null;

    /**
     * Maps a boxed selector index to its CSSRegulationV8 and is read by isRegulated; static, so
     * all instances share the table loaded by the first constructor call.
     */
    static Map regulationMap = null;
    /**
     * Maps a boxed property index to an int[] of property indexes and is read by
     * getUnitPropertyNames to expand one property into others; shared across instances like
     * regulationMap.
     */
    static Map propertyMap = null;

    /**
     * Constructor. Initialize resources.
     */
    public CSSStyleSheetValidator() {
        // Each table is loaded only while still null, so later instances reuse the static value.
        if (regulationMap == null) {
            regulationMap = CSSRegulationLibV8.getRegulationLibHash();
        }
        if (propertyMap == null) {
            propertyMap = CSSPropToJMap.getMappingLibHash();
        }
    }

    /**
     * Set JCSSValidatorErrorHandler.
     *
     * @param errorHandler
     * @return the previous handler
     */
    public JCSSValidatorErrorHandler setValidateErrorHandler(
            JCSSValidatorErrorHandler errorHandler) {
        // Returning the old handler lets a caller install one for a run and put the previous one
        // back afterwards.
        JCSSValidatorErrorHandler old = this.errorHandler;
        this.errorHandler = errorHandler;
        return old;
    }

    /**
     * This method is something like the entry point of the Validator.
     * To start the process, call this method.
     * @param sheet org.w3c.dom.css.CSSStyleSheet instance
     * @return JCSSStyleSheet validated style sheet
     */
    public synchronized JCSSStyleSheet validate(CSSStyleSheet sheet) {
        // validate is synchronized on the instance, so calls on one validator run one sheet at a
        // time; the static tables are only read during a run.
        JRLog.trace(6, 6205207, new String[] {
                String.valueOf(sheet)
        });
        // Collects the rebuilt rules; it stays empty when sheet is null, so a null input yields an
        // empty sheet rather than an exception.
        JCSSRuleListImpl list = new JCSSRuleListImpl();

        JCSSStyleSheet jcsssheet = null;
        // A JCSSStyleSheet is used as is; any other non-null CSSStyleSheet goes through
        // W3CStyleSheetConvert, whose result must be a JCSSStyleSheet for the cast to succeed.
        if (sheet instanceof JCSSStyleSheet) {
            jcsssheet = (JCSSStyleSheet) sheet;
        } else if (sheet != null) {
            JRLog.trace(6, 6205208);
            jcsssheet = (JCSSStyleSheet)
                    (new W3CStyleSheetConvert()).convertW3CStyleSheet(sheet);
        }

        if (jcsssheet != null) {
            CSSRuleList rulelist = jcsssheet.getCssRules();
            int length = rulelist.getLength();
            for (int i = 0; i < length; i++) {
                CSSRule rule = rulelist.item(i);
                // Only style rules carry over; others, such as import or media rules, are passed
                // to unsupportedRule, traced with their text and type code, and left out of the
                // result.
                if (rule.getType() != CSSRule.STYLE_RULE) {
                    if (errorHandler != null) {
                        errorHandler.unsupportedRule(rule);
                    }
                    JRLog.trace(5, 5205005, new String[] {
                            rule.getCssText(),
                            String.valueOf(rule.getType())
                    });
                    continue;
                }
                // Because this method filter selectors from style rule, I
                // actually have to create only style rule here. Other kind of
                // rule will be out of loop.
                JCSSStyleRule styleRule = (JCSSStyleRule) rule;
                // The cast above relies on style rules of a JCSSStyleSheet being JCSSStyleRule
                // objects. A rule whose selectors are all unsupported yields an empty list and is
                // dropped whole, with no declaration checks and no property reports.
                SelectorList selectors = filterSelectors(styleRule);
                if (selectors.getLength() != 0) {
                    addProperty(list, selectors, styleRule);
                }
            }
        }

        // The result is a new JCSSStyleSheetImpl holding only the rules built in addProperty,
        // never the input's own rule objects.
        JCSSStyleSheet remodeled = new JCSSStyleSheetImpl();
        remodeled.setRuleList(list);

        return remodeled;
    }

    /**
     * filter unsupported selectors from the input rule and return the new
     * selector list.
     * @param rule
     * @return the supported selectors
     */
    private SelectorList filterSelectors(JCSSStyleRule rule) {

        // Keeps supported selectors in their original order; each rejected one is reported with
        // its rule and traced with the rule text, so a group of two selectors where one fails
        // keeps only the other.
        SelectorList list = rule.getSelectors();
        JRSelectorListImpl supportedList = new JRSelectorListImpl();

        int length = list.getLength();
        for (int i = 0; i < length; i++) {
            Selector selector = list.item(i);
            if (isSupportedSelector(selector)) {
                supportedList.addSelector(selector);
            } else {
                if (errorHandler != null) {
                    errorHandler.unsupportedSelector(rule, selector);
                }
                JRLog.trace(5, 5205006, new String[] {
                        selector.toString(),
                        rule.getCssText()
                });
            }
        }
        return supportedList;
    }

    /**
     * Determine if the input selector supported.
     * @param selector org.w3c.css.sac.Selector
     * @return boolean
     */
    private boolean isSupportedSelector(Selector selector) {
        boolean ret = true;

        switch (selector.getSelectorType()) {
            // Combinators recurse on both sides, so one unknown element anywhere in a chain such
            // as a descendant or child selector rejects the whole selector.
            case Selector.SAC_DESCENDANT_SELECTOR:
            case Selector.SAC_CHILD_SELECTOR:
                ret = isSupportedSelector(((DescendantSelector) selector).
                        getSimpleSelector())
                        &&
                        isSupportedSelector(((DescendantSelector) selector).
                                getAncestorSelector());
                break;
            // An adjacent-sibling selector likewise needs both its sibling part and its preceding
            // part supported.
            case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
                ret = isSupportedSelector(((SiblingSelector) selector).
                        getSiblingSelector())
                        &&
                        isSupportedSelector(((SiblingSelector) selector).
                                getSelector());
                break;
            // An element selector is supported when SelectorKeyWord knows its local name; a null
            // name, as for the universal selector, is looked up as "*", and Integer.MIN_VALUE is
            // the not-found marker.
            case Selector.SAC_ELEMENT_NODE_SELECTOR:
                ElementSelector eleSele = (ElementSelector) selector;
                String name = eleSele.getLocalName();
                ret = SelectorKeyWord.getSelectorIndex(
                        (name==null)?"*":name)
                        != Integer.MIN_VALUE;
                break;
            // Only the simple selector under the condition is checked; the condition itself, such
            // as a class, id or attribute test, is never examined, so any condition is accepted.
            case Selector.SAC_CONDITIONAL_SELECTOR:
                ret = isSupportedSelector(((ConditionalSelector) selector).
                        getSimpleSelector());
                break;
            // Any other selector type, for example pseudo-element or negative selectors, is traced
            // with its type code and rejected.
            default:
                JRLog.trace(5, 5205008, new String[] {
                        selector.toString(),
                        String.valueOf(selector.getSelectorType())
                });
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * get selector index.
     * @param selector org.w3c.css.sac.Selector
     * @return int
     */
    private int getSelectorIndex(Selector selector) {
        int ret;

        switch (selector.getSelectorType()) {
            // Finds the keyword index of the element the selector finally targets: for a
            // descendant or child selector only the right-hand simple selector counts, so "div p"
            // resolves to the index of p and the ancestor is ignored.
            case Selector.SAC_DESCENDANT_SELECTOR:
            case Selector.SAC_CHILD_SELECTOR:
                ret = getSelectorIndex(((DescendantSelector) selector).
                        getSimpleSelector());
                break;
            case Selector.SAC_ELEMENT_NODE_SELECTOR:
                ElementSelector eleSele = (ElementSelector) selector;
                String name = eleSele.getLocalName();
                ret = SelectorKeyWord.getSelectorIndex(
                        (name==null)?"*":name);
                break;
            // For an adjacent selector only the getSiblingSelector side is followed, not
            // getSelector.
            case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
                ret = getSelectorIndex(((SiblingSelector) selector).
                        getSiblingSelector());
                break;
            case Selector.SAC_CONDITIONAL_SELECTOR:
                ret = getSelectorIndex(((ConditionalSelector) selector).
                        getSimpleSelector());
                break;
            // Only the four types handled above pass filterSelectors, so addProperty never reaches
            // this Integer.MIN_VALUE case.
            default:
                ret = Integer.MIN_VALUE;
                break;
        }
        return ret;
    }

    /**
     * add properties to each style rule object.
     * @param list the rule list receiving the new style rules.
     * @param selectors org.w3c.css.sac.SelectorList.
     * @param oldRule the original style rule.
     */
    private void addProperty(JCSSRuleList list,
                             SelectorList selectors,
                             JCSSStyleRule oldRule) {
        // selectorVector and styleRuleVector are parallel lists: entry i of each belongs to
        // selector i of the filtered list.
        List selectorVector = new Vector();
        List styleRuleVector = new Vector();

        // prepare style rule object.
        for (int i = 0; i < selectors.getLength(); i++) {
            Selector selector = selectors.item(i);
            // get unique selector index for every selector item.
            Integer selectorIndex = new Integer(getSelectorIndex(selector));

            // create new style rule for this selector.
            JCSSStyleRule styleRule = new JCSSStyleRuleImpl(null, null, selector);
            // Each new rule gets its own empty declaration, so properties accepted for one
            // selector never appear in another selector's rule.
            styleRule.setStyle(new JCSSStyleDeclarationImpl(styleRule));

            // prepare vector containing valid new style rule and its selector index.
            selectorVector.add(selectorIndex);
            styleRuleVector.add(styleRule);
        }

        // Property indexes are looked up once and reused for every selector; entry j of
        // propertyVector matches declaration item j.
        List propertyVector = new Vector();
        JCSSStyleDeclaration style = (JCSSStyleDeclaration) oldRule.getStyle();
        for (int i = 0; i < style.getLength(); i++) {
            JCSSProperty property = style.itemAt(i);

            // get unique property index for every property
            Integer propertyIndex = new Integer(
                    PropertyKeyWord.getPropertyIndex(property.getName()));
            propertyVector.add(propertyIndex);
        }

        // loop for each selector.
        for (int i = 0; i < styleRuleVector.size(); i++) {
            JCSSStyleRule styleRule = (JCSSStyleRule) styleRuleVector.get(i);
            int selectorIndex = ((Integer) selectorVector.get(i)).intValue();

            // loop for each property in oldRule.
            int propertyCount = style.getLength();
            for (int j = 0; j < propertyCount; j++) {
                JCSSProperty property = style.itemAt(j);
                int propertyIndex = ((Integer) propertyVector.get(j)).intValue();
                // Two checks in order: the regulation for this selector must allow the property,
                // then the value must pass the type check; only both together lead to
                // addConvertedProperties.
                if (isRegulated(selectorIndex, propertyIndex)) {
                    if (isValidValue(propertyIndex, property.getValue())) {
                        addConvertedProperties(
                                (JCSSStyleDeclaration) styleRule.getStyle(),
                                property,
                                propertyIndex);
                    } else {
                        if (errorHandler != null) {
                            errorHandler.invalidValue(
                                    styleRule, property);
                        }
                        JRLog.trace(5, 5205004, new String[] {
                                property.getValue().getCssText(),
                                property.getName(),
                                styleRule.getSelectorText()
                        });
                    }
                } else {
                    // Selector index 0 acts as the fallback regulation: a property it allows but
                    // this selector does not is reported as invalidProperty for this rule, and one
                    // not allowed even there as unsupportedProperty.
                    if (isRegulated(0, propertyIndex)) {
                        if (errorHandler != null) {
                            errorHandler.invalidProperty(
                                    styleRule, property);
                        }
                    } else {
                        if (errorHandler != null) {
                            errorHandler.unsupportedProperty(property);
                        }
                    }
                    // Both rejection cases share one trace naming the property and the selector
                    // text.
                    JRLog.trace(5, 5205003, new String[] {
                            property.getName(),
                            styleRule.getSelectorText()
                    });
                }
            }
        }

        // add new style rule one by one.
        for (int i = 0; i < styleRuleVector.size(); i++) {
            CSSStyleRule styleRule = (CSSStyleRule) styleRuleVector.get(i);
            // A rule left with no declarations is skipped, so a selector whose properties were all
            // rejected contributes nothing; the rest go to addAndMerge in selector order.
            if (styleRule.getStyle() == null ||
                styleRule.getStyle().getLength() == 0) {
                continue;
            }
            list.addAndMerge(styleRule);
        }
    }

    /**
     * check value of property is valid.
     * @param propType
     * @param value
     * @return true if the value is valid for the property
     */
    private boolean isValidValue(int propType, CSSValue value) {
        // 1. combined property ==============================================
        int type = JCSSPropType.getPropertyTypeByIndex(propType);
        // The 0x2000 bit selects the combined path. Its list branch accepts only types that also
        // carry 0x100, so for a combined type without that bit every value list reaches the final
        // return false.
        if ((type & 0x2000) == 0x2000) {
            if (value.getCssValueType() == CSSValue.CSS_VALUE_LIST) {
                CSSValueList list = (CSSValueList) value;
                int length = list.getLength();
                // only rectangle properties accept a value list of up to 4 items
                if ((type & 0x2100) == 0x2100) {
                    // Up to four items pass; then every item must be a primitive fitting the first
                    // matching bit, tested in order 0x10, 0x20, 0x40. E.g. under 0x10 the list 1px
                    // 2cm 3mm passes, while 1px 1em fails at its second item.
                    if (length > 4) return false;
                    if ((type & 0x10) == 0x10) {
                        for (int i = 0; i < length; i++) {
                            CSSValue subvalue = list.item(i);
                            if (subvalue.getCssValueType() !=
                                    CSSValue.CSS_PRIMITIVE_VALUE) {
                                return false;
                            }
                            if (!isValidLength((CSSPrimitiveValue) subvalue)) {
                                return false;
                            }
                        }
                        // An empty list also lands here, since the loop runs zero times;
                        // addConvertedProperties then adds nothing for it.
                        return true;
                    }
                    if ((type & 0x20) == 0x20) {
                        for (int i = 0; i < length; i++) {
                            CSSValue subvalue = list.item(i);
                            if (subvalue.getCssValueType() !=
                                    CSSValue.CSS_PRIMITIVE_VALUE) {
                                return false;
                            }
                            if (!isValidColor((CSSPrimitiveValue) subvalue)) {
                                return false;
                            }
                        }
                        return true;
                    }
                    if ((type & 0x40) == 0x40) {
                        for (int i = 0; i < length; i++) {
                            CSSValue subvalue = list.item(i);
                            if (subvalue.getCssValueType() !=
                                    CSSValue.CSS_PRIMITIVE_VALUE) {
                                return false;
                            }
                            if (!isNotUnknownType((CSSPrimitiveValue) subvalue)) {
                                return false;
                            }
                        }
                        return true;
                    }
                }
            } else {
                // Anything that is not a value list is taken as a primitive; the same bit order
                // picks the test, and a combined type with none of 0x10, 0x20 or 0x40 returns
                // false.
                CSSPrimitiveValue primitive = (CSSPrimitiveValue) value;
                if ((type & 0x10) == 0x10) {
                    return isValidLength(primitive);
                }
                if ((type & 0x20) == 0x20) {
                    return isValidColor(primitive);
                }
                if ((type & 0x40) == 0x40) {
                    return isNotUnknownType(primitive);
                }
            }
            return false;
        }
        // 2. normal property ================================================
        if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            // length types
            if ((type & 0x10) == 0x10) {
                // Bit 0x10 is tested as a mask, but the next cases compare the whole type for
                // equality, so a type carrying extra bits beside those values falls through to the
                // final false.
                return isValidLength((CSSPrimitiveValue) value);
            }
            else if (type == 129 ||
                     type == 130 ||
                     type == 64 ||
                     type == 131) {
                return isNotUnknownType((CSSPrimitiveValue) value);
            }
            // color type
            else if (type == 32) {
                return isValidColor((CSSPrimitiveValue) value);
            } else {
                return false;
            }
        }
        // Any non-primitive value for a normal property, such as a value list, is rejected.
        return false;
    }

    /**
     * judge the component is valid length or not from its primitive type.
     */
    private boolean isValidLength(CSSPrimitiveValue value) {
        // Accepts plain numbers and absolute units only; em and ex, percentages and every other
        // unit return false, so values like 2em or 10% are reported as invalid.
        switch (value.getPrimitiveType()) {
            case CSSPrimitiveValue.CSS_NUMBER:
            case CSSPrimitiveValue.CSS_PX:
            case CSSPrimitiveValue.CSS_CM:
            case CSSPrimitiveValue.CSS_MM:
            case CSSPrimitiveValue.CSS_IN:
            case CSSPrimitiveValue.CSS_PT:
            case CSSPrimitiveValue.CSS_PC:
                return true;
            case CSSPrimitiveValue.CSS_EMS:
            case CSSPrimitiveValue.CSS_EXS:
                return false;
            default:
                return false;
        }
    }

    /**
     * judge the component is valid color or not from its primitive type.
     * Valid type is ident, string and rgbColor
     */
    private boolean isValidColor(CSSPrimitiveValue value) {
        switch (value.getPrimitiveType()) {
            case CSSPrimitiveValue.CSS_IDENT:
            // Idents and strings pass when they read Transparent in any letter case or
            // SupportColor knows the name; getStringValue must return non-null text, since
            // equalsIgnoreCase is called on it.
            case CSSPrimitiveValue.CSS_STRING: {
                String name = value.getStringValue();
                return (name.equalsIgnoreCase("Transparent")
                        || SupportColor.isDefinedColorIdent(name));
            }
            case CSSPrimitiveValue.CSS_RGBCOLOR: {
                // An rgb() value passes only when all three components are plain numbers, so
                // rgb(10%, 0%, 0%) with percentage components fails.
                RGBColor color = value.getRGBColorValue();
                return (color.getRed().getPrimitiveType() ==
                        CSSPrimitiveValue.CSS_NUMBER)
                        && (color.getGreen().getPrimitiveType() ==
                        CSSPrimitiveValue.CSS_NUMBER)
                        && (color.getBlue().getPrimitiveType() ==
                        CSSPrimitiveValue.CSS_NUMBER);
            }
            default:
                return false;
        }
    }

    /**
     * The loosest check: any primitive type the parser could classify passes, including idents,
     * strings, URIs and every unit.
     */
    private boolean isNotUnknownType(CSSPrimitiveValue value) {
        /* JCSS Extension */
        return value.getPrimitiveType() != CSSPrimitiveValue.CSS_UNKNOWN;
    }

    /**
     * judge if the given property is regulated for the selector.
     * CSSRegulationLibV8.getRegulationLibHash()
     * @param selectorIndex
     * @param propertyIndex
     * @return true if the property is allowed for the selector
     */
    private boolean isRegulated(int selectorIndex, int propertyIndex) {
        // Keys are boxed selector indexes; a selector index with no regulation entry allows no
        // property at all.
        CSSRegulationV8 regulation = (CSSRegulationV8) regulationMap.get(
                new Integer(selectorIndex));
        return (regulation != null) && regulation.checkDeclaration(propertyIndex);
    }

    /**
     * add properties, or convert shorthand property to valid properties.
     * CSSPropToJMap.getMappingLibHash()
     * @param style
     * @param property
     */
    private void addConvertedProperties(JCSSStyleDeclaration style,
                                        JCSSProperty property,
                                        int propertyIndex) {

        // The same type flags as in isValidValue choose the path, so a value arriving here has
        // already passed the matching check.
        int type = JCSSPropType.getPropertyTypeByIndex(propertyIndex);

        // The combined path reads only the first four names, so getUnitPropertyNames must return
        // at least four for such a property, or an ArrayIndexOutOfBoundsException follows.
        String[] propertyNames = getUnitPropertyNames(property.getName());
        CSSValue value = property.getValue();
        if ((type & 0x2000) == 0x2000) {
            if (value.getCssValueType() == CSSValue.CSS_VALUE_LIST) {
                CSSValueList primitiveList = (CSSValueList) value;
                if ((type & 0x2100) == 0x2100) {
                    // One to four items fan out to four names: one item fills all four; two give
                    // names 0 and 2 the first item and names 1 and 3 the second; three give name 3
                    // the second item again; four map one to one. Other lengths add nothing.
                    switch(primitiveList.getLength()) {
                        case 1: {
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[0],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[1],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[2],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[3],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            break;
                        }
                        case 2: {
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[0],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[1],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(1)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[2],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[3],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(1)),
                                            property.isImportant()));
                            break;
                        }
                        case 3: {
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[0],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[1],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(1)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[2],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(2)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[3],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(1)),
                                            property.isImportant()));
                            break;
                        }
                        case 4: {
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[0],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(0)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[1],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(1)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[2],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(2)),
                                            property.isImportant()));
                            style.addProperty(
                                    new JCSSPropertyImpl(
                                            propertyNames[3],
                                            convertValue(
                                                    type,
                                                    primitiveList.item(3)),
                                            property.isImportant()));
                            break;
                        }
                    }
                }
            } else {
                // A single primitive is converted four times, once per name, so each new property
                // gets its own value object and the original important flag.
                CSSPrimitiveValue primitive = (CSSPrimitiveValue) value;
                style.addProperty(new JCSSPropertyImpl(
                        propertyNames[0],
                        convertValue(type, primitive),
                        property.isImportant()));
                style.addProperty(new JCSSPropertyImpl(
                        propertyNames[1],
                        convertValue(type, primitive),
                        property.isImportant()));
                style.addProperty(new JCSSPropertyImpl(
                        propertyNames[2],
                        convertValue(type, primitive),
                        property.isImportant()));
                style.addProperty(new JCSSPropertyImpl(
                        propertyNames[3],
                        convertValue(type, primitive),
                        property.isImportant()));
            }
        } else {
            // For other types only a primitive value is expanded, to every unit name, which may be
            // just the property's own name; each name gets a freshly converted value.
            if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
                for (int i = 0; i < propertyNames.length; i++) {
                    style.addProperty(
                            new JCSSPropertyImpl(
                                    propertyNames[i],
                                    convertValue(type, property.getValue()),
                                    property.isImportant()));
                }
            }
        }
    }

    /**
     * convert the value to type that runtime can read.
     * @param type
     * @param value
     * @return the converted value
     */
    private CSSPrimitiveValue convertValue(int type, CSSValue value) {
        // if value is not a primitive pattern, use "ident" for the current
        // value temporarily and this would be processed validate message.
        if (value.getCssValueType() != CSSValue.CSS_PRIMITIVE_VALUE) {
            // A non-primitive value is logged and wrapped as an ident of its toString text instead
            // of failing.
            JRLog.error(2, 2505025);
            return new CSSValueImpl(
                    JRLexicalUnitImpl.createIdent(null, value.toString()));
        }
        CSSPrimitiveValue primitiveValue = (CSSPrimitiveValue) value;
        CSSPrimitiveValue ret;
        double val = 0;
        String strval = null;
        // Every branch yields an ident holding text, whatever the input unit, so no numeric
        // primitive type survives conversion.
        switch (primitiveValue.getPrimitiveType()) {
            case CSSPrimitiveValue.CSS_PX:
                // Pixel, millimetre, point and pica results are cast to int, which drops the
                // fraction toward zero: a converted 12.7 becomes "12" and -3.9 becomes "-3".
                val = ValueToUnit.convertPixelToUnit(
                        primitiveValue.getFloatValue(
                                primitiveValue.getPrimitiveType()));
                strval = String.valueOf((int) val);
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_NUMBER:
                // Plain numbers keep their CSS text without conversion.
                strval = primitiveValue.getCssText();
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_IN:
                // Inch and centimetre results are not cast, so String.valueOf keeps whatever
                // fraction the converter returned.
                strval = String.valueOf(ValueToUnit.convertInchToUnit(
                        primitiveValue.getFloatValue(
                                primitiveValue.getPrimitiveType())));
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_CM:
                strval = String.valueOf(ValueToUnit.convertCentimeterToUnit(
                        primitiveValue.getFloatValue(
                                primitiveValue.getPrimitiveType())));
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_MM:
                val = ValueToUnit.convertMillimeterToUnit(
                        primitiveValue.getFloatValue(
                                primitiveValue.getPrimitiveType()));
                strval = String.valueOf((int) val);
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_PT:
                val = ValueToUnit.convertPointToUnit(
                        primitiveValue.getFloatValue(
                                primitiveValue.getPrimitiveType()));
                strval = String.valueOf((int) val);
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_PC:
                val = ValueToUnit.convertPicaToUnit(
                        primitiveValue.getFloatValue(
                                primitiveValue.getPrimitiveType()));
                strval = String.valueOf((int) val);
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_STRING:
            case CSSPrimitiveValue.CSS_IDENT:
                strval = primitiveValue.getStringValue();
                // Under the 0x20 bit the text is handled as a color: Transparent is normalized to
                // that spelling, and any other name becomes SupportColor.toRGBHex of it.
                if ((type & 0x20) == 0x20) {
                    if (strval.equalsIgnoreCase("Transparent")) {
                        ret = new CSSValueImpl(JRLexicalUnitImpl.
                                createIdent(null, "Transparent"));
                    } else {
                        ret = new CSSValueImpl(
                                JRLexicalUnitImpl.
                                createIdent(null, SupportColor.toRGBHex(strval)));
                    }
                } else if ((type & 0x83) == 0x83) {
                    // drop the text up to the second quote and mask the remaining quotes
                    strval = strval.substring(strval.indexOf('\'', 1) + 1);
                    // Applies only when all three bits of 0x83 are set. indexOf starts at position
                    // 1, so for 'a'b'c the quote found is at 2, leaving b'c, which becomes b, the
                    // character with code 7, then c; with no quote after position 0, indexOf gives
                    // -1 and substring(0) keeps the whole text.
                    strval = JStringToolKit.replaceAll(strval,
                            "'", String.valueOf((char) 0x07));
                    ret = new CSSValueImpl(JRLexicalUnitImpl.
                            createIdent(null, strval));
                } else {
                    ret = new CSSValueImpl(
                            JRLexicalUnitImpl.createIdent(null, strval));
                }
                break;
            case CSSPrimitiveValue.CSS_URI:
            case CSSPrimitiveValue.CSS_ATTR:
                // URI and attr values keep only their string value, so the url() or attr() wrapper
                // is absent from the result.
                strval = primitiveValue.getStringValue();
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, strval));
                break;
            case CSSPrimitiveValue.CSS_RGBCOLOR:
                // Each component is truncated to int and written as lowercase hex, padded to two
                // digits: rgb(255, 8, 0) gives ff, 08 and 00, so the ident 0xff0800. A component
                // above 255 gives three digits, and a negative one the eight digits of its
                // two's-complement form.
                RGBColor rgb = primitiveValue.getRGBColorValue();
                String red =
                        Integer.toHexString((int) rgb.getRed().
                                getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
                String green =
                        Integer.toHexString((int) rgb.getGreen().
                                getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
                String blue =
                        Integer.toHexString((int) rgb.getBlue().
                                getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
                if (red.length() < 2) {
                    red = "0" + red;
                }
                if (green.length() < 2) {
                    green = "0" + green;
                }
                if (blue.length() < 2) {
                    blue = "0" + blue;
                }

                ret = new CSSValueImpl(JRLexicalUnitImpl.
                        createIdent(null, "0x" + red + green + blue));
                break;
            default:
                // Any other primitive type is logged and passed on as an ident of the value's
                // toString text.
                JRLog.error(2, 2205026);
                ret = new CSSValueImpl(
                        JRLexicalUnitImpl.createIdent(null, value.toString()));
                break;
        }
        return ret;
    }

    /**
     * Expands a property name into the names its value is stored under. Indexes 331 and 328 give
     * fixed five-name sets, four from PropertyNameConstant and the property's own name last; any
     * other index is looked up in propertyMap, and a missing entry returns just the given name.
     */
    private String[] getUnitPropertyNames(String propertyName) {
        int index = PropertyKeyWord.getPropertyIndex(propertyName);
        // The combined branch of addConvertedProperties reads only entries 0 to 3, while its other
        // branch writes a property for every entry, this fifth one included.
        if (index == 331) {
            String[] ret = new String[5];
            ret[0] = PropertyNameConstant.getNameByID(1885);
            ret[1] = PropertyNameConstant.getNameByID(1883);
            ret[2] = PropertyNameConstant.getNameByID(1878);
            ret[3] = PropertyNameConstant.getNameByID(1881);
            ret[4] = PropertyKeyWord.getPropertyName(331);
            return ret;
        } else if (index == 328) {
            String[] ret = new String[5];
            ret[0] = PropertyNameConstant.getNameByID(1884);
            ret[1] = PropertyNameConstant.getNameByID(1882);
            ret[2] = PropertyNameConstant.getNameByID(1877);
            ret[3] = PropertyNameConstant.getNameByID(1880);
            ret[4] = PropertyKeyWord.getPropertyName(328);
            return ret;
        } else {
            // Mapped indexes are expanded recursively and flattened in order, so chained mappings
            // end in names with no entry of their own; propertyMap must hold no cycle, since
            // nothing limits the recursion depth.
            int[] properties = (int[]) propertyMap.get(new Integer(index));
            if (properties == null) {
                return new String[] {
                        propertyName
                };
            } else {
                List vec = new Vector();
                for (int i = 0; i < properties.length; i++) {
                    String[] names = getUnitPropertyNames(
                            PropertyKeyWord.getPropertyName(properties[i]));
                    for (int j = 0; j < names.length; j++) {
                        vec.add(names[j]);
                    }
                }
                // toArray with an empty array returns a new String[] of exactly the collected
                // size.
                return (String[]) vec.toArray(new String[] { });
            }
        }
    }
}
