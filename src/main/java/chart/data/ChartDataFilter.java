package chart.data;

import java.util.Vector;

/**
 * Filters the names shown for the series or categories of a chart (in its legend). Each filter
 * is an Object[] of its kind (an Integer) and its text, and stands for the name at its own
 * position: kind 1 shows its text instead of the name, kind 0 keeps the name.
 */
public class ChartDataFilter
{
	public static final int KEEP = 0;
	public static final int REPLACE = 1;

	private Vector filters = new Vector();

	public ChartDataFilter()
	{
	}

	public ChartDataFilter(Vector filters)
	{
		setFilters(filters);
	}

	public Vector getFilters()
	{
		return filters;
	}

	public void setFilters(Vector filters)
	{
		// A null list is taken as no filters, so filter never meets one.
		this.filters = filters == null ? new Vector() : filters;
	}

	/** The name to show for the name at the index, null when it stays as it is. */
	public String filter(String name, int index)
	{
		// Names past the end of a shorter filter list are left as they are.
		if (index < 0 || index >= filters.size())
			return null;
		Object[] f = (Object[]) filters.get(index);
		// Anything but an Integer kind of REPLACE leaves the name, KEEP included; the text is read
		// only for REPLACE.
		if (f == null || !(f[0] instanceof Integer) || ((Integer) f[0]).intValue() != REPLACE)
			return null;
		return f[1] == null ? null : f[1].toString();
	}
}
