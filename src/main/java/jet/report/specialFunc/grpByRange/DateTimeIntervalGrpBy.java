package jet.report.specialFunc.grpByRange;

import jet.controls.JetNumber;

/**
 * Groups dates and times into ranges of the interval, counted in the interval unit (the group
 * column types: 13 hour, 12 minute, 10 second, 1 day, 20 week of year ...) from the start line
 * in milliseconds, in the given time zone offset, weeks starting on the given first day.
 */
public class DateTimeIntervalGrpBy extends GroupByRange {

	public JetNumber intervalUnit;
	public JetNumber firstDayOfWeek;
	public JetNumber timeZoneOffset;

	public DateTimeIntervalGrpBy() {
		intervalUnit = new JetNumber(this, "IntervalUnit", 1);
		firstDayOfWeek = new JetNumber(this, "FirstDayOfWeek", 1);
		timeZoneOffset = new JetNumber(this, "TimeZoneOffset", 0);
	}

	public int getGroupByRangeType() {
		return DATETIME_RANGE;
	}

	public Number getStartLine() {
		// The start line is kept as a double and cut to whole milliseconds here, so 1500.7 becomes
		// 1500.
		return new Long((long) startLine.getDouble());
	}

	public int getIntervalUnit() {
		return intervalUnit.get();
	}

	public int getFirstDayOfWeek() {
		return firstDayOfWeek.get();
	}

	public int getTimeZoneOffset() {
		return timeZoneOffset.get();
	}

	public String getSimpleDescription() {
		// The interval is shown cut to a whole number, so an interval of 2.5 reads as Every 2.
		return "Every " + getInterval().intValue() + " (unit " + getIntervalUnit() + ")";
	}

	public String getInstancePrefix() {
		return "DateTimeIntervalGrpBy";
	}
}
