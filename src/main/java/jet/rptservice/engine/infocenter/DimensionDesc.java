package jet.rptservice.engine.infocenter;

/**
 * A dimension of the cube of a data set, as a crosstab header (or a view column) uses it: its
 * name in the cube (dim0, dim1, ...), the column it is based on, its sort order and its level in
 * the header. Two descriptions are the same dimension when column, order and level are; the
 * name does not count.
 */
public class DimensionDesc
{
	private String dimensionName;
	private String basedFieldName;
	private int sortType;
	private int depth;

	public DimensionDesc(String dimensionName, String basedFieldName, int sortType, int depth)
	{
		this.dimensionName = dimensionName;
		this.basedFieldName = basedFieldName;
		this.sortType = sortType;
		this.depth = depth;
	}

	public String getDimensionName()
	{
		return dimensionName;
	}

	public String getBasedFieldName()
	{
		return basedFieldName;
	}

	public int getSortType()
	{
		return sortType;
	}

	public int getDepth()
	{
		return depth;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DimensionDesc))
			return false;
		DimensionDesc d = (DimensionDesc) o;
		// The name is left out so the same header dimension compares equal whether it is dim0 in
		// one view or dim1 in another.
		return (basedFieldName == null ? d.basedFieldName == null : basedFieldName.equals(d.basedFieldName))
				&& sortType == d.sortType && depth == d.depth;
	}

	@Override
	public int hashCode()
	{
		// Uses only the fields equals compares, so equal descriptions hash alike; e.g. a null
		// column, sort 1 and depth 2 give 0*31 + 1*7 + 2 = 9.
		return (basedFieldName == null ? 0 : basedFieldName.hashCode()) * 31 + sortType * 7 + depth;
	}

	@Override
	public String toString()
	{
		return dimensionName + "(" + basedFieldName + ")";
	}
}
