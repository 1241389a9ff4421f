package toolkit.db.sql;

/**
 * A column named in a where clause as table.column; tab and col are as written, quotes included.
 */
public class ColumnReference extends MappingName {

	public String tab;
	public String col;

	public ColumnReference(String tab, String col, String reference, int id) {
		super(col, reference, id);
		this.tab = tab;
		this.col = col;
		// The SQL text is the reference as written, with table and quotes, not just the column.
		sqlText = reference;
	}
}
