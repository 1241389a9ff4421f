package toolkit.db;

/**
 * A column of the result of an SQL statement a file query runs, with the catalog, schema and
 * table the database reports for it.
 */
public class StmtSelCol extends PsqlSelColumn {

	public StmtSelCol(String catalogName, String schemaName, String tableName, String name, int type,
			String typeName, int precision, int length, int scale, int radix, int nullable, String remarks,
			boolean array) {
		// No PsqlTable exists for a statement column, so the catalog, schema and table names
		// reported by the database are set directly.
		super(null, name, type, typeName, precision, length, scale, radix, nullable, remarks, array);
		this.qualifier = catalogName;
		this.owner = schemaName;
		this.sTableName = tableName;
	}
}
