package jet.report.specialFunc.grpByRange;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.controls.JetBoolean;
import jet.controls.JetDoubleNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.report.JetRptObject;
import jet.report.specialFunc.SpecialFunction;

/**
 * Grouping by range: the group-by values are put into ranges of a given interval, from a
 * start line. Values outside every range go to one group of their own when grouping to others
 * is set, under its name. Range type 1 cuts strings, 2 numbers, 3 dates and times. Two range
 * functions are equal when they are of the same kind with the same settings.
 */
public abstract class GroupByRange extends JetRptObject implements SpecialFunction {

	public static final int STRING_RANGE = 1;
	public static final int NUMBER_RANGE = 2;
	public static final int DATETIME_RANGE = 3;

	public JetDoubleNumber startLine;
	public JetDoubleNumber interval;
	public JetBoolean groupingToOthers;
	public JetString othersGroupingName;

	public GroupByRange() {
		startLine = new JetDoubleNumber(this, "StartLine", 0);
		interval = new JetDoubleNumber(this, "Interval", 1);
		groupingToOthers = new JetBoolean(this, "GroupingToOthers", false);
		othersGroupingName = new JetString(this, "OthersGroupingName", "");
	}

	public int getFunctionType() {
		return GROUP_BY_RANGE;
	}

	public abstract int getGroupByRangeType();

	/** A short text telling the ranges, as shown beside the group. */
	public abstract String getSimpleDescription();

	public Number getInterval() {
		return new Double(interval.getDouble());
	}

	public boolean isGroupingToOthers() {
		return groupingToOthers.get();
	}

	public String getOthersGroupingName() {
		return othersGroupingName.get();
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// Uses getClass, not instanceof, so a date range never equals a number range, and a
		// subclass never equals its parent, even with matching settings.
		if (obj == null || obj.getClass() != getClass())
			return false;
		Hashtable mine = getProperties();
		Hashtable others = ((GroupByRange) obj).getProperties();
		// Different property counts mean some property exists on one side only.
		if (mine.size() != others.size())
			return false;
		for (Enumeration e = mine.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			JetProperty p = (JetProperty) mine.get(name);
			JetProperty q = (JetProperty) others.get(name);
			// A property missing on the other side makes them unequal.
			if (q == null)
				return false;
			String a = p.toUnitString();
			String b = q.toUnitString();
			// Values are compared as unit strings; two null strings count as equal.
			if (a == null ? b != null : !a.equals(b))
				return false;
		}
		return true;
	}

	public int hashCode() {
		// Only the class and the whole part of the interval go into the hash, so an interval of
		// 2.9 adds 2, the same as 2.0.
		return getClass().hashCode() ^ (int) interval.getDouble();
	}
}
