package jet.formula;

import java.util.Vector;

import jet.connect.DbValue;

/**
 * Checks of the limits of a report parameter: a Vector of the minimum (index 0) and the maximum
 * (index 1), either null for no bound. Both bounds belong to the range.
 */
public class JetOperation {
	/**
	 * @param v the value to return when the minimum lies above the maximum
	 * @return -1 when no bound is set, v when the minimum lies above the maximum, 0 otherwise
	 */
	public static int checkLimits(int v, Vector limits) {
		DbValue min = bound(limits, 0);
		DbValue max = bound(limits, 1);
		// No bound at all gives -1, before the order of the bounds is looked at.
		if (min == null && max == null)
			return -1;
		// Equal bounds are a range of one value and give 0.
		if (min != null && max != null && min.compareTo(max) > 0)
			return v;
		return 0;
	}

	/**
	 * @param operation the operation of the parameter; every operation checks the same inclusive
	 *        range
	 * @return 0 when the value lies within the limits (a null value always does), -1 when it lies
	 *         below the minimum, 1 when it lies above the maximum
	 */
	public static int Operation(int operation, Vector limits, DbValue value) {
		if (value == null || value.isNull())
			return 0;
		DbValue min = bound(limits, 0);
		DbValue max = bound(limits, 1);
		// With min 1 and max 10: 0 gives -1, 1 and 10 give 0, 11 gives 1.
		if (min != null && value.compareTo(min) < 0)
			return -1;
		if (max != null && value.compareTo(max) > 0)
			return 1;
		return 0;
	}

	private static DbValue bound(Vector limits, int index) {
		if (limits == null || limits.size() <= index)
			return null;
		DbValue b = (DbValue) limits.elementAt(index);
		// A bound holding a null value counts as no bound, as a missing one does.
		return b == null || b.isNull() ? null : b;
	}
}
