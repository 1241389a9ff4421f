package jet.formula;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import jet.connect.DbValue;

/**
 * The base of the classes FormulatoJava writes for the formulas of a data source or report. A
 * class computes its formulas by number in schedule, and registers in its constructor the names
 * of its formulas, the database fields it reads and the global variables it declares. The date
 * arithmetic of the formulas is done here: a number added to a date counts days, added to a time
 * or a date-time seconds; the difference of two dates is in days, of two times or date-times in
 * seconds.
 */
public abstract class ExecutableJavaFormula extends JavaFormula {
	/** the fields the formulas read, as the generated registerDbFields adds them */
	protected Vector usedfDbFields = new Vector();
	/** the upper-case names of the formulas of the class */
	private Vector formulaNames = new Vector();
	/** the global variables registered before their scope was set: name, type and scope */
	private Vector pendingGlobals = new Vector();

	/** computes the formula of the number, as FormulatoJava.schedule writes it */
	public abstract DbValue schedule(int fmlidx);

	protected void registerFormulaName(String name) {
		// Names are kept upper-case and once each, so hasFormula matches in any case.
		String n = name.toUpperCase();
		if (!formulaNames.contains(n))
			formulaNames.addElement(n);
	}

	public boolean hasFormula(String name) {
		return name != null && formulaNames.contains(mappedName(name).toUpperCase());
	}

	public DbValue execFormula(String name, int index) {
		if (!hasFormula(name))
			throw new IllegalArgumentException("unknown formula " + name);
		return schedule(index);
	}

	/** makes the global variable in the scope of the number, as soon as the scope is set */
	protected void registerGlobalVariable(String name, int type, int scope) {
		// A null scope means it is not set yet, and the variable waits in pendingGlobals until
		// setScope gives that index a scope.
		IGlobalVariableScope s = getScope(scope);
		if (s != null)
			s.registerGlobalVariable(name, type);
		else
			pendingGlobals.addElement(new Object[] {name, new Integer(type), new Integer(scope)});
	}

	public void setScope(int index, IGlobalVariableScope scope) {
		super.setScope(index, scope);
		// Setting a null scope keeps the pending variables waiting.
		if (scope == null)
			return;
		// The loop walks backwards so removing an entry does not shift the ones not yet visited;
		// variables therefore register in reverse order of registration.
		for (int i = pendingGlobals.size() - 1; i >= 0; i--) {
			Object[] g = (Object[]) pendingGlobals.elementAt(i);
			if (((Integer) g[2]).intValue() == index) {
				scope.registerGlobalVariable((String) g[0], ((Integer) g[1]).intValue());
				pendingGlobals.removeElementAt(i);
			}
		}
	}

	/** @return a new instance of the class of a user-defined function the formulas import */
	protected Object loadUDFClass(String className) {
		try {
			ClassLoader loader = getClass().getClassLoader();
			// The class loader of the generated class finds the function classes, static
			// initializers run, and a no-argument constructor is needed. Every failure, the
			// constructor's own exceptions included, becomes IllegalStateException with only the
			// cause's text.
			return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("can not load the class " + className + ": " + e);
		}
	}

	/** @return the text of a text constant of a formula */
	protected static String transfer(String s) {
		return s;
	}

	protected static java.sql.Date DateAddNum(java.sql.Date d, long days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// This adds calendar days in the default zone, so the time of day stays across a
		// daylight-saving change. Day counts outside the int range wrap.
		c.add(Calendar.DATE, (int) days);
		return new java.sql.Date(c.getTimeInMillis());
	}

	protected static java.sql.Date DateSubNum(java.sql.Date d, long days) {
		return DateAddNum(d, -days);
	}

	/** @return the days from b to a, counted on the calendar */
	protected static long DateSubDate(java.sql.Date a, java.sql.Date b) {
		Calendar ca = Calendar.getInstance(), cb = Calendar.getInstance();
		ca.setTime(a);
		cb.setTime(b);
		// Adding the zone and daylight offsets makes the millis local wall-clock time, so each
		// division gives the local day number. Example: 00:30 and 23:30 of the day before are 1
		// day apart though only an hour apart. floorDiv keeps days before 1970 right.
		long ma = ca.getTimeInMillis() + ca.get(Calendar.ZONE_OFFSET) + ca.get(Calendar.DST_OFFSET);
		long mb = cb.getTimeInMillis() + cb.get(Calendar.ZONE_OFFSET) + cb.get(Calendar.DST_OFFSET);
		return Math.floorDiv(ma, 86400000L) - Math.floorDiv(mb, 86400000L);
	}

	protected static Time TimeAddNum(Time t, long seconds) {
		// The millis are not brought back into one day, so 23:00 plus 7200 seconds lies past
		// midnight.
		return new Time(t.getTime() + seconds * 1000);
	}

	protected static Time TimeSubNum(Time t, long seconds) {
		return TimeAddNum(t, -seconds);
	}

	protected static long TimeSubTime(Time a, Time b) {
		// floorDiv rounds towards negative infinity, so a difference of -1500 ms gives -2, not -1.
		return Math.floorDiv(a.getTime() - b.getTime(), 1000L);
	}

	protected static Timestamp TimestampAddNum(Timestamp t, long seconds) {
		Timestamp r = new Timestamp(t.getTime() + seconds * 1000);
		// The constructor keeps only whole millis; this puts back the full nanoseconds, so the
		// fraction of a second is unchanged.
		r.setNanos(t.getNanos());
		return r;
	}

	protected static Timestamp TimestampSubNum(Timestamp t, long seconds) {
		return TimestampAddNum(t, -seconds);
	}

	protected static long TimestampSubTimestamp(Timestamp a, Timestamp b) {
		// getTime holds the fraction only to the millisecond, so smaller parts of the nanos are
		// left out.
		return Math.floorDiv(a.getTime() - b.getTime(), 1000L);
	}

	protected static int DateCompareToDate(java.sql.Date a, java.sql.Date b) {
		// This compares calendar days, so two Dates on the same local day are equal even when
		// their times differ.
		long d = DateSubDate(a, b);
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}

	protected static int TimeCompareToTime(Time a, Time b) {
		return a.compareTo(b);
	}

	protected static int TimestampCompareToTimestamp(Timestamp a, Timestamp b) {
		return a.compareTo(b);
	}

	/**
	 * @return whether the value is one of the values of the array (the IN of an array); numbers
	 *         are compared by their value, whatever their kind
	 */
	protected static boolean inary(Object v, DbValue[] array) {
		// A null array holds nothing; null and SQL-null elements never match, nor does a null
		// value.
		for (int i = 0; array != null && i < array.length; i++) {
			if (array[i] == null || array[i].isNull())
				continue;
			Object a = array[i].getObject();
			if (v instanceof Number && a instanceof Number) {
				// Both are compared as the BigDecimal of their text, so 1 and 1.0 match; a NaN or
				// infinite double makes the BigDecimal constructor throw NumberFormatException.
				if (new java.math.BigDecimal(v.toString()).compareTo(new java.math.BigDecimal(a.toString())) == 0)
					return true;
			} else if (v instanceof java.util.Date && a instanceof java.util.Date) {
				// Dates are compared by millis, so a Date and a Timestamp of the same instant
				// match.
				if (((java.util.Date) v).getTime() == ((java.util.Date) a).getTime())
					return true;
			} else if (a.equals(v))
				return true;
		}
		return false;
	}

	/**
	 * @param range the low bound, the high bound (null for none) and the kind of the range
	 *        (FormulatoJava.RANGETO ...): kinds 1, 3 and 5 leave the low bound out, 2, 3 and 7
	 *        the high bound
	 * @return whether the value is in the range (the IN of a range)
	 */
	protected static boolean inrng(Object v, Object[] range) {
		// A null bound leaves that side open. Example with bounds 1 and 5: kind 3 takes 3 but
		// neither 1 nor 5, and kind 1 takes 5 but not 1.
		int mode = ((Integer) range[2]).intValue();
		if (range[0] != null) {
			int c = compareValues(v, range[0]);
			if (c < 0 || (c == 0 && (mode == 1 || mode == 3 || mode == 5)))
				return false;
		}
		if (range[1] != null) {
			int c = compareValues(v, range[1]);
			if (c > 0 || (c == 0 && (mode == 2 || mode == 3 || mode == 7)))
				return false;
		}
		return true;
	}

	private static int compareValues(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
		if (a instanceof java.util.Date && b instanceof java.util.Date)
			return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
		// Values of other kinds must be Comparable with each other, else ClassCastException is
		// thrown.
		return ((Comparable) a).compareTo(b);
	}

	/** @return the values of the array from the position begin to the position end, both included */
	protected static DbValue[] subary(DbValue[] array, long begin, long end) {
		// begin and end are zero-based indexes. An end before begin gives an empty array, and
		// bounds past the array throw IndexOutOfBoundsException. Example: 1 to 3 gives the values
		// at 1, 2 and 3.
		DbValue[] r = new DbValue[(int) Math.max(0, end - begin + 1)];
		System.arraycopy(array, (int) begin, r, 0, r.length);
		return r;
	}
}
