/*
 * Checks how ValueListItemUtil turns database values and unevaluated user input into evaluated
 * value-list items. A plain value becomes an item of the same kind that also carries user input.
 * An expression is computed against a baseline time supplied by ExternalInfoProviderImpl and
 * converted to the parameter's type. Malformed expressions raise InvalidParameterException with a
 * message.
 */
package jet.parameter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import jet.connect.DbDate;
import jet.connect.DbValue;
import jet.exception.InvalidParameterException;
import jet.formula.DataType;
import jet.formula.formulaExecutor.FormulaContainerImpl;
import jet.parameter.definition.valuelist.UnevaluatedValueListItem;
import jet.parameter.runtime.ExternalInfoProviderImpl;
import jet.parameter.runtime.valuelist.item.EvalueatedValueListItem;

import org.junit.Test;

public class ValueListItemUtilTest {
	private static Timestamp noonOf(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time, milliseconds included, so the result depends only on the
		// arguments; months are zero-based, hence m - 1.
		c.clear();
		c.set(y, m - 1, d, 12, 0, 0);
		return new Timestamp(c.getTimeInMillis());
	}

	@Test
	public void anItemIsAValueOfTheSameKindThatKeepsTheUserInput() {
		DbDate d = new DbDate(java.sql.Date.valueOf("2024-02-29"));
		EvalueatedValueListItem item = ValueListItemUtil.toValueListItem(d);
		assertTrue(item instanceof DbDate);
		assertEquals(d.get(), ((DbDate) item).get());
		assertEquals(d.toString(), item.getUserInput());
		item.setUserInput("Feb 29", false, null, null);
		assertEquals("Feb 29", item.getUserInput());
		// A value that is already an item comes back as the same object, not a new one.
		assertSame(item, ValueListItemUtil.toValueListItem((DbValue) item));
		// two items of one value are equal, as the value list of a parameter needs
		assertEquals(item, ValueListItemUtil.toValueListItem(new DbDate(java.sql.Date.valueOf("2024-02-29"))));
	}

	@Test
	public void anExpressionIsEvaluatedAgainstTheBaselineToTheParameterType() throws Exception {
		Date picked = new Date(0);
		UnevaluatedValueListItem input = new UnevaluatedValueListItem("CurrentDate() - 1", true, "Yesterday", picked);
		// The baseline is noon of 2024-03-01, so CurrentDate() - 1 gives 2024-02-29, the leap day.
		ExternalInfoProviderImpl info = new ExternalInfoProviderImpl(input, noonOf(2024, 3, 1));
		EvalueatedValueListItem item = ValueListItemUtil.toValueListItem(input, "Date", new FormulaContainerImpl(), info);
		assertEquals(java.sql.Date.valueOf("2024-02-29"), ((DbDate) item).getDate());
		assertTrue(item.isExpression());
		assertEquals("Yesterday", item.getExpressionName());
		assertSame(picked, item.getSelectedDate());
	}

	@Test
	public void expressionErrorsAreInvalidParameters() {
		// A trailing operator, a sum of two dates, an unknown function and an unclosed parenthesis
		// must each fail.
		String[] bad = {"CurrentDate() +", "CurrentDate() + CurrentDate()", "Tomorrow()", "(1"};
		for (int i = 0; i < bad.length; i++) {
			UnevaluatedValueListItem input = new UnevaluatedValueListItem(bad[i], true, null, null);
			try {
				ValueListItemUtil.toValueListItem(input, "Date", new FormulaContainerImpl(), new ExternalInfoProviderImpl(input, null));
				fail(bad[i]);
			} catch (InvalidParameterException e) {
				assertFalse(e.getMessage().length() == 0);
			}
		}
	}
}
