package jet.report.specialFunc.grpByRange;

import jet.controls.JetBoolean;

/**
 * Groups numbers into ranges of the interval from the start line. With value-changed set, a
 * new group starts instead where the value rises (increased set) or falls by more than the
 * interval.
 */
public class NumbericIntervalGrpBy extends GroupByRange {

	public JetBoolean valueChangedInterval;
	public JetBoolean increasedInterval;

	public NumbericIntervalGrpBy() {
		valueChangedInterval = new JetBoolean(this, "ValueChangedInterval", false);
		// Rising values are the default direction.
		increasedInterval = new JetBoolean(this, "IncreasedInterval", true);
	}

	public int getGroupByRangeType() {
		return NUMBER_RANGE;
	}

	public Number getStartLine() {
		// Unlike the date range, the start line stays a double here, so 0.5 stays 0.5.
		return new Double(startLine.getDouble());
	}

	public boolean isValueChangedInterval() {
		return valueChangedInterval.get();
	}

	public boolean isIncreasedInterval() {
		return increasedInterval.get();
	}

	public String getSimpleDescription() {
		// Value-changed grouping has no start line, so the description leaves it out.
		if (isValueChangedInterval())
			return (isIncreasedInterval() ? "Increase" : "Decrease") + " by " + getInterval();
		return "Every " + getInterval() + " from " + getStartLine();
	}

	public String getInstancePrefix() {
		return "NumbericIntervalGrpBy";
	}
}
