/*
 * Tests how report style sheets are read and checked. Sheet text is parsed from a StringReader
 * through the shared sheet manager. The validator then drops what it does not support and reports
 * each case to an error handler, whose callbacks only record a label or a name in a list that the
 * asserts inspect. The last test covers the table of declared values, which is reached through
 * static methods on CSSStyleManager, so a value added there can stay for later tests in the same
 * run.
 */
package jet.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.w3c.css.sac.Selector;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSValue;

import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSStyleRule;
import com.mirevo.dom.css.JCSSStyleSheet;

import jet.naming.PropertyNameConstant;

/** Needs a SAC parser on the class path (batik-css), as JCSSDOMParser does. */
public class CssStyleSheetManagerTest {

	/**
	 * Property names are looked up by numeric id from PropertyNameConstant; the ids here are used
	 * only as they stand.
	 */
	private static String name(int id) {
		return PropertyNameConstant.getNameByID(id);
	}

	/**
	 * A style sheet is parsed and validated: the box shorthand is spread over its four side
	 * properties, while a rule for an element that is no report object is left out and reported.
	 */
	@Test
	public void sheetIsParsedValidatedAndShorthandSpread() throws Exception {
		// Three rules: DBField with a class selector, an element name that is no report object,
		// and a rule nested in an @media block; after validation the rule count is expected to be
		// 1.
		String css = "DBField.Title { " + name(525) + ": 3 }\nNoSuchThing { " + name(525) + ": 3 }\n@media print { DBField { "
				+ name(525) + ": 1 } }";
		// Raw list of labels, one per report, so the asserts can check which kinds of problem
		// occurred without depending on how many there were.
		final List reported = new ArrayList();
		CSSStyleSheetValidator validator = CssStyleSheetManager.createJCSSValidatorInstance();
		validator.setValidateErrorHandler(new JCSSValidatorErrorHandler() {
			public void unsupportedRule(CSSRule rule) {
				reported.add("rule");
			}

			public void unsupportedSelector(JCSSStyleRule rule, Selector selector) {
				reported.add("selector");
			}

			public void invalidValue(JCSSStyleRule rule, JCSSProperty property) {
				reported.add("value");
			}

			public void invalidProperty(JCSSStyleRule rule, JCSSProperty property) {
				reported.add("property");
			}

			public void unsupportedProperty(JCSSProperty property) {
				reported.add("unsupported");
			}
		});
		// Parsing comes first and validation second; the asserts read the sheet that validate
		// returns.
		JCSSStyleSheet sheet = validator.validate(
				CssStyleSheetManager.getCSSStyleSheetManager().getCSSStyleSheet(new StringReader(css)));

		// Only DBField.Title is left: the unknown element is reported as a selector and the @media
		// block as a rule, as the two contains checks confirm.
		assertEquals(1, sheet.getCssRules().getLength());
		CSSStyleDeclaration style = ((CSSStyleRule) sheet.getCssRules().item(0)).getStyle();
		// The names go into a set so the checks do not depend on the order in which the shorthand
		// was spread.
		Set names = new HashSet();
		for (int i = 0; i < style.getLength(); i++)
			names.add(style.item(i));
		assertTrue(names.contains(name(1885)));
		assertTrue(names.contains(name(1883)));
		assertTrue(names.contains(name(1878)));
		assertTrue(names.contains(name(1881)));
		// The spread side property keeps the shorthand's value, the text 3.
		assertEquals("3", style.getPropertyValue(name(1885)));
		assertTrue(reported.contains("selector"));
		assertTrue(reported.contains("rule"));
	}

	/** A property name that is no report property is reported as unsupported and dropped. */
	@Test
	public void unknownPropertyIsDropped() throws Exception {
		final List reported = new ArrayList();
		// A validator built directly rather than through the manager's factory method; only the
		// unsupported-property callback records anything.
		CSSStyleSheetValidator validator = new CSSStyleSheetValidator();
		validator.setValidateErrorHandler(new JCSSValidatorErrorHandler() {
			public void unsupportedRule(CSSRule rule) {
			}

			public void unsupportedSelector(JCSSStyleRule rule, Selector selector) {
			}

			public void invalidValue(JCSSStyleRule rule, JCSSProperty property) {
			}

			public void invalidProperty(JCSSStyleRule rule, JCSSProperty property) {
			}

			public void unsupportedProperty(JCSSProperty property) {
				reported.add(property.getName());
			}
		});
		JCSSStyleSheet sheet = validator.validate(CssStyleSheetManager.getCSSStyleSheetManager()
				.getCSSStyleSheet(new StringReader("* { no-such-property: 1 }")));
		// With its only property dropped, the sheet ends with no rules, and exactly one report was
		// made.
		assertEquals(0, sheet.getCssRules().getLength());
		assertEquals(1, reported.size());
	}

	/** the style manager hands the shared sheet manager, and a declared value is reused for any value of the same text */
	@Test
	public void declaredValuesAreSharedByTheirText() throws Exception {
		CSSStyleManager manager = CSSStyleManager.getCSSStyleManager();
		// The style manager returns the same shared sheet manager instance rather than one of its
		// own.
		assertSame(CssStyleSheetManager.getCSSStyleSheetManager(), manager.getCSSStyleSheetManager());
		CSSStyleDeclaration style = ((CSSStyleRule) manager.getCSSStyleSheetManager()
				.getCSSStyleSheet(new StringReader("* { Alignment: 7; MaxWidth: 7; FontSize: 8 }")).getCssRules().item(0)).getStyle();
		// Alignment and MaxWidth are both 7 and FontSize is 8, so a lookup by text can be told
		// apart from a lookup by identity.
		CSSValue seven = style.getPropertyCSSValue("Alignment");
		// Before anything is added, nothing is found for 7.
		assertNull(CSSStyleManager.findDeclareValue(seven));
		CSSStyleManager.addDeclareValue(seven);
		// A separate value object with the same text 7 finds the one added, while 8 still finds
		// none.
		assertSame(seven, CSSStyleManager.findDeclareValue(style.getPropertyCSSValue("MaxWidth")));
		assertNull(CSSStyleManager.findDeclareValue(style.getPropertyCSSValue("FontSize")));
	}
}
