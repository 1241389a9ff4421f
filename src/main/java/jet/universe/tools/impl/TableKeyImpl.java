package jet.universe.tools.impl;

import jet.dataengine.util.StringTools;
import jet.universe.tools.IMappingName;
import jet.universe.tools.ITableKey;

/**
 * Table descriptor. Its setters are package-private, so only code in this package fills in the
 * fields. Two table keys are equal when they name the same table in the same catalog and schema;
 * the mapping name and the table type take no part in it.
 */
public final class TableKeyImpl implements ITableKey {
	private String tableName;
	private String catalogName;
	private String schemaName;
	private String tableType;
	private IMappingName mappingName;

	TableKeyImpl() {
	}

	public String getTableName() {
		return tableName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableType() {
		return tableType;
	}

	public IMappingName getMappingName() {
		return mappingName;
	}

	void setTableName(String tableName) {
		this.tableName = tableName;
	}

	void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	void setTableType(String tableType) {
		this.tableType = tableType;
	}

	void setMappingName(IMappingName mappingName) {
		this.mappingName = mappingName;
	}

	public CompareResult CompareTo(Object obj) {
		// Only Equals or NotEquals; a table key is never a SubSet or SuperSet.
		return equals(obj) ? CompareResult.Equals : CompareResult.NotEquals;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ITableKey))
			return false;
		ITableKey other = (ITableKey) obj;
		// The mapping name and table type take no part here, matching the class comment.
		return StringTools.equals(tableName, other.getTableName(), true, false)
				&& StringTools.equals(catalogName, other.getCatalogName(), true, false)
				&& StringTools.equals(schemaName, other.getSchemaName(), true, false);
	}

	@Override
	public int hashCode() {
		// The hash uses only the table name, so the same table in different schemas collides but
		// stays unequal.
		return tableName == null ? 0 : tableName.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		// A null catalog or schema prints as "null".
		return "TableKeyImpl::[" + catalogName + "." + schemaName + "." + tableName + " mappingName:=" + mappingName
				+ "]";
	}
}
