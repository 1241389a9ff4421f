package jet.report.specialFuncImpl;

import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFunc.grpByRange.DateTimeIntervalGrpBy;

/**
 * Makes the special functions a group holds.
 */
public class SpecialFunctionFactory {

	/**
	 * Holds only static factory methods and is never instantiated.
	 */
	private SpecialFunctionFactory() {
	}

	/**
	 * A date and time range grouping: ranges of interval units from startLine (milliseconds),
	 * values outside every range grouped under othersName when toOthers is set.
	 */
	public static SpecialFunction createDateIntervalGrpBy(long startLine, int interval, int intervalUnit,
			boolean toOthers, String othersName, int firstDayOfWeek, int timeZoneOffset) {
		DateTimeIntervalGrpBy f = new DateTimeIntervalGrpBy();
		// The long start line is set as its decimal text; getStartLine later reads it back cut to
		// a long.
		f.startLine.set(String.valueOf(startLine));
		f.interval.set(interval);
		f.intervalUnit.set(intervalUnit);
		f.groupingToOthers.set(toOthers);
		f.othersGroupingName.set(othersName);
		f.firstDayOfWeek.set(firstDayOfWeek);
		f.timeZoneOffset.set(timeZoneOffset);
		return f;
	}
}
