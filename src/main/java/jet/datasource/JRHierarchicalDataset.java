package jet.datasource;

/**
 * The rows of one table of a hierarchical data source. Each row may have rows of other tables
 * under it, reached by the name of the sub link that joins them.
 */
public interface JRHierarchicalDataset {

	/** The names of the columns of the table. */
	public String[] getColumnNames();

	/** Moves to the next row; false when there is none left. */
	public boolean next() throws JRUserDataSourceException;

	/** The value of the column in the current row, null for a null value. */
	public Object getObject(String columnName) throws JRUserDataSourceException;

	/** The rows under the current row along the sub link, null when there are none. */
	public JRHierarchicalDataset getSubDataset(String sublink) throws JRUserDataSourceException;

	/**
	 * Called when the rows of this table are no longer read.
	 */
	public void close();
}
