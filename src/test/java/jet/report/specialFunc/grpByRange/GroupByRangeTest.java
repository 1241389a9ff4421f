package jet.report.specialFunc.grpByRange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFuncImpl.SpecialFunctionFactory;

public class GroupByRangeTest {

	/**
	 * A loaded group's SpecialFunc becomes a date range grouping with the settings the engine
	 * reads back.
	 */
	@Test
	public void factoryMakesDateRangeGrouping() {
		// As the reads below show, the second argument is the interval, the third the unit and the
		// sixth the first day of the week.
		SpecialFunction f = SpecialFunctionFactory.createDateIntervalGrpBy(0, 1, 13, false, "", 1, 0);
		assertEquals(SpecialFunction.GROUP_BY_RANGE, f.getFunctionType());
		DateTimeIntervalGrpBy dt = (DateTimeIntervalGrpBy) f;
		assertEquals(GroupByRange.DATETIME_RANGE, dt.getGroupByRangeType());
		assertEquals(13, dt.getIntervalUnit());
		assertEquals(1, dt.getInterval().intValue());
		assertEquals(0L, dt.getStartLine().longValue());
		assertEquals(1, dt.getFirstDayOfWeek());
	}

	/**
	 * Range functions with the same settings are the same function for regrouping; another
	 * interval or another kind is not.
	 */
	@Test
	public void equalityFollowsSettings() {
		SpecialFunction a = SpecialFunctionFactory.createDateIntervalGrpBy(0, 1, 13, false, "", 1, 0);
		SpecialFunction b = SpecialFunctionFactory.createDateIntervalGrpBy(0, 1, 13, false, "", 1, 0);
		// c differs from a only in its interval, 2 against 1.
		SpecialFunction c = SpecialFunctionFactory.createDateIntervalGrpBy(0, 2, 13, false, "", 1, 0);
		assertTrue(a.equals(b));
		assertFalse(a.equals(c));
		// Two different kinds are unequal even when both have default settings.
		assertFalse(new NumbericIntervalGrpBy().equals(new StringIntervalGrpBy()));
	}
}
