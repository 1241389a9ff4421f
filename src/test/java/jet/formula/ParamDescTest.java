/*
 * Checks how ParamDesc takes its values. A date parameter evaluates a dynamic-date expression
 * against the clock passed in, yet still reports the expression text and its label as the user's
 * input. A parameter with a value list applies its out-of-range rule: WARN throws
 * InvalidParameterException and USE_DEFAULT falls back to the default. A multi-value parameter
 * accepts several values in one call.
 */
package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import jet.connect.DbDate;
import jet.exception.InvalidParameterException;
import jet.parameter.UserInput;
import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.parameter.runtime.valuelist.item.EvalueatedValueListItem;

import org.junit.Test;

public class ParamDescTest {
	@Test
	public void aDateParameterTakesADynamicDateAndKeepsWhatWasGiven() throws Exception {
		ParamDesc pd = new ParamDesc("pDay", ParamDesc.TYPE_DATE, "Day", null, null, "", 0, 0, 0, false);
		// The timestamp is the clock the expression is read against, so CurrentDate() + 7 lands
		// seven days later and crosses into the next month.
		pd.setValue(new UnevaluatedValueListItem("CurrentDate() + 7", true, "Next week", null),
				Timestamp.valueOf("2024-01-31 10:00:00"), Locale.US);
		assertEquals(java.sql.Date.valueOf("2024-02-07"), ((DbDate) pd.getValue()).getDate());
		// The stored value is both the evaluated DbDate and an EvalueatedValueListItem, which is
		// how it keeps what the user gave.
		assertTrue(pd.getValue() instanceof EvalueatedValueListItem);
		UserInput given = (UserInput) pd.getValue();
		assertEquals("CurrentDate() + 7", given.getUserInput());
		assertEquals("Next week", given.getExpressionName());
	}

	/**
	 * A value outside the value list is refused under WARN and replaced by the default under
	 * USE_DEFAULT; a multi-value parameter takes several values at once.
	 */
	@Test
	public void valuesOutsideTheListFollowTheOutOfRangeRule() throws Exception {
		Vector values = new Vector(Arrays.asList(new String[] {"1", "5", "9"}));
		ParamDesc pd = new ParamDesc("pCount", ParamDesc.TYPE_INTEGER, "Count", null, values, "", 0, 1);
		// The default reported is "5", the list's second entry.
		assertEquals("5", pd.getDefaultValue());
		pd.setWhenOutOfRange(ParamDesc.WARN);
		// A listed value is accepted and returned as given.
		assertEquals("9", pd.setValue("9", Locale.US));
		try {
			pd.setValue("7", Locale.US);
			fail("7 is not in the value list");
		} catch (InvalidParameterException e) {
		}
		// A new descriptor keeps the WARN rule and the value set on pd out of this case.
		ParamDesc fresh = new ParamDesc("pCount", ParamDesc.TYPE_INTEGER, "Count", null, values, "", 0, 1);
		fresh.setWhenOutOfRange(ParamDesc.USE_DEFAULT);
		fresh.setValue("7", Locale.US);
		// Under USE_DEFAULT the unlisted 7 is replaced, so the string value is the default "5".
		assertEquals("5", fresh.getStrValue());

		ParamDesc multi = new ParamDesc("pIds", ParamDesc.TYPE_INTEGER, "Ids", null, values, "", 0, 0, true);
		// The trailing true makes the parameter multi-valued; setValue on an array returns the
		// accepted values in their given order.
		assertEquals("[1, 9]", Arrays.asList(multi.setValue(new String[] {"1", "9"}, Locale.US)).toString());
	}
}
