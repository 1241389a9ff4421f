package jet.rptservice.engine.accessor.cube.subject;

/**
 * A dimension as a crosstab shows it on one of its edges, with its sort order.
 */
public class RptDimensionView extends RptDimension
{
	private int sortType;

	public RptDimensionView(String name, String mappingName, int sortType)
	{
		super(name, mappingName);
		// The sort type is stored as given, with no check.
		this.sortType = sortType;
	}

	public int getSortType()
	{
		return sortType;
	}
}
