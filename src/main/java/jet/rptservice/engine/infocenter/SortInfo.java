package jet.rptservice.engine.infocenter;

/**
 * A sort a user sets at run time on a group of a report view (instead of the one designed): the
 * field the groups are sorted by and the direction.
 */
public class SortInfo
{
	private String sortBy;
	private boolean asc;

	public SortInfo(String sortBy, boolean asc)
	{
		this.sortBy = sortBy;
		this.asc = asc;
	}

	public String getSortBy()
	{
		return sortBy;
	}

	public boolean isAsc()
	{
		return asc;
	}

	/**
	 * A sort with no field leaves the designed one.
	 */
	public boolean isValid()
	{
		// A field that is null, empty or only whitespace counts as no sort.
		return sortBy != null && sortBy.trim().length() > 0;
	}

	@Override
	public String toString()
	{
		// Example: a sort on "Name" with asc false prints as "Name descending"; a null field
		// prints as "null ascending" or "null descending".
		return sortBy + (asc ? " ascending" : " descending");
	}
}
