package jet.rptservice.pub;

/**
 * A column named by a link or a filter, with the kind of data resource its name is taken from
 * (0: a column of the query; other values: a business view or other resource the data set is
 * bound to).
 */
public class ColumnNameDataResourceTypeInfo
{
	private String columnName;
	private int dataResourceType;

	public ColumnNameDataResourceTypeInfo(String columnName, int dataResourceType)
	{
		this.columnName = columnName;
		this.dataResourceType = dataResourceType;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public int getDataResourceType()
	{
		return dataResourceType;
	}

	@Override
	public String toString()
	{
		// Example: column "ID" taken from the query prints as ID(0).
		return columnName + "(" + dataResourceType + ")";
	}
}
