package jet.dataservice.api;

import com.mirevo.dataservice.relational.IRelationData;

/**
 * The detail records asked for, with the names of their columns.
 */
public class DetailBVDataInfo {

	private IRelationData relation;

	private String[] columnNames;

	/**
	 * Both arguments are kept as given, not copied, and nothing here rejects null.
	 */
	public DetailBVDataInfo(IRelationData relation, String[] columnNames) {
		this.relation = relation;
		this.columnNames = columnNames;
	}

	public IRelationData getRelation() {
		return relation;
	}

	public String[] getColumnNames() {
		return columnNames;
	}
}
