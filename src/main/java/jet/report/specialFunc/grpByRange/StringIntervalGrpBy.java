package jet.report.specialFunc.grpByRange;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;

/**
 * Groups strings by their first characters: the interval is how many characters make the
 * group, the start line type where they are counted from, and the group name format how the
 * group is named.
 */
public class StringIntervalGrpBy extends GroupByRange {

	public JetNumber startLineType;
	public JetNumber formatOfGrpName;
	public JetBoolean caseSensitive;

	public StringIntervalGrpBy() {
		// All three settings default to off or zero, and case is ignored unless set.
		startLineType = new JetNumber(this, "StartLineType", 0);
		formatOfGrpName = new JetNumber(this, "FormatOfGroupName", 0);
		caseSensitive = new JetBoolean(this, "CaseSensitive", false);
	}

	public int getGroupByRangeType() {
		return STRING_RANGE;
	}

	public int getStartLineType() {
		return startLineType.get();
	}

	public int getFormatOfGrpName() {
		return formatOfGrpName.get();
	}

	public boolean getCaseSensitive() {
		return caseSensitive.get();
	}

	public String getSimpleDescription() {
		// The interval is a character count cut to an int, so 3.0 reads as First 3 character(s).
		return "First " + getInterval().intValue() + " character(s)";
	}

	public String getInstancePrefix() {
		return "StringIntervalGrpBy";
	}
}
