package jet.dataengine8.dbbuffer;

import jet.datasource.JRHierarchicalDataset;

/**
 * A hierarchical data set with no row, read when a query is run without its records.
 */
public class EmptyHierarchicalDataset implements JRHierarchicalDataset {

	public String[] getColumnNames() {
		// No columns and no row. getSubDataset gives null, so no sub rows are read either.
		return new String[0];
	}

	public boolean next() {
		return false;
	}

	public Object getObject(String columnName) {
		return null;
	}

	public JRHierarchicalDataset getSubDataset(String sublink) {
		return null;
	}

	public void close() {
	}
}
