package jet.formula;

/**
 * The special functions a group or summary groups its date and time values by, by their number:
 * 0 Hour, 1 Minute, 2 Second, 11 MonthOfQuarter, 12 QuarterOfYear, 14 WeekOfMonth, 15
 * WeekOfYear, 16 Day, 17 DayOfMonth (the numbers a group's SpecialFunc property keeps).
 */
public class Functions {
	/**
	 * The null entries keep each name at the index of its number, so the index is the number; 3 to
	 * 10 and 13 have no name.
	 */
	private static final String[] SPEC_FUNCS = {"Hour", "Minute", "Second", null, null, null, null, null, null, null, null, "MonthOfQuarter",
			"QuarterOfYear", null, "WeekOfMonth", "WeekOfYear", "Day", "DayOfMonth"};

	/** @return the number of the special function of the name (any case, spaces left out), -1 for another name */
	public static int getSpecFuncByName(String name) {
		if (name == null)
			return -1;
		// All whitespace is dropped first, so "Week Of Year" finds WeekOfYear (number 15).
		String n = name.replaceAll("\\s", "");
		for (int i = 0; i < SPEC_FUNCS.length; i++)
			if (SPEC_FUNCS[i] != null && SPEC_FUNCS[i].equalsIgnoreCase(n))
				return i;
		return -1;
	}
}
