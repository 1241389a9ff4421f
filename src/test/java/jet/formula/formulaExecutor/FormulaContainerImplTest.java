/*
 * Evaluates formula text with FormulaContainerImpl.executeFormulaByExp against a provider that
 * holds a fixed clock, and checks both result type and value. Whole-number arithmetic must stay
 * DbBigInt, while division yields DbDouble. Dates step in days, timestamps and times in seconds,
 * and dividing by zero raises ExecFormulaFailedException.
 */
package jet.formula.formulaExecutor;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import jet.connect.DbBigInt;
import jet.connect.DbDouble;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.parameter.runtime.ExternalInfoProviderImpl;

import org.junit.Test;

public class FormulaContainerImplTest {
	/**
	 * Every CurrentDate, CurrentDateTime and CurrentTime call in these tests reads this one
	 * instant, which keeps the expected values fixed.
	 */
	private final ExternalInfoProviderImpl at = new ExternalInfoProviderImpl(null, Timestamp.valueOf("2024-01-31 10:20:30"));

	@Test
	public void arithmeticKeepsWholeNumbersWhole() throws Exception {
		FormulaContainerImpl c = new FormulaContainerImpl();
		assertEquals(7, ((DbBigInt) c.executeFormulaByExp("1 + 2 * 3", at)).value);
		assertEquals(-9, ((DbBigInt) c.executeFormulaByExp("-(1 + 2) * 3", at)).value);
		// Dividing two whole numbers gives a DbDouble, 5 / 2 = 2.5, not a truncated 2.
		assertEquals(2.5, ((DbDouble) c.executeFormulaByExp("5 / 2", at)).value, 0);
		// Inside a literal two quotes stand for one, and + on strings concatenates.
		assertEquals("ab\"c", c.executeFormulaByExp("\"ab\" + \"\"\"c\"", at).toString());
	}

	@Test
	public void datesCountDaysTimesSeconds() throws Exception {
		FormulaContainerImpl c = new FormulaContainerImpl();
		assertEquals("2024-02-01", c.executeFormulaByExp("CurrentDate() + 1", at).toString());
		// Subtracting two dates gives the day count as DbBigInt: going 30 days back and taking the
		// difference gives 30.
		assertEquals(30L, ((DbBigInt) c.executeFormulaByExp("CurrentDate() - (CurrentDate() - 30)", at)).value);
		assertEquals(Timestamp.valueOf("2024-01-31 09:20:30").getTime(),
				((DbTimestamp) c.executeFormulaByExp("CurrentDateTime() - 3600", at)).get());
		assertEquals(90L, ((DbBigInt) c.executeFormulaByExp("(CurrentDateTime() + 90) - CurrentDateTime()", at)).value);
		// 30 seconds added to the clock's 10:20:30 carry into the next minute, giving 10:21:00.
		assertEquals("10:21:00", ((DbTime) c.executeFormulaByExp("CurrentTime() + 30", at)).getTime().toString());
	}

	@Test(expected = ExecFormulaFailedException.class)
	public void divisionByZeroFails() throws Exception {
		new FormulaContainerImpl().executeFormulaByExp("1 / 0", at);
	}
}
