package jet.dataengine.api.query;

/**
 * Binds a mapping name to a column of a result set, by its 1-based JDBC column index.
 */
public class MappingNameBindInfo {

	private String mappingName;

	/**
	 * 1-based, as JDBC result set getters take it, so 0 names no column.
	 */
	private int columnIndex;

	public MappingNameBindInfo(String mappingName, int columnIndex) {
		this.mappingName = mappingName;
		this.columnIndex = columnIndex;
	}

	public String getMappingName() {
		return mappingName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}
}
