package toolkit.db;

import java.util.Vector;

/**
 * A column of the select list of a query: a column of one of the query's tables, or a computed
 * column given by an SQL expression. It keeps the table it belongs to (by reference and by index
 * in the query's tables) and the query-by-example conditions entered for it, one per row.
 */
public class PsqlSelColumn extends PsqlColumn {
	public PsqlTable table;
	/**
	 * -1 means no index; getTablesForUnselectedCols in PsqlQuery falls back to this index when
	 * table is null.
	 */
	public int tableIndex = -1;
	public String sTableName;
	public String qualifier;
	public String owner;
	public Vector vConditions = new Vector(2);
	protected String tableCorrName;
	protected String superMappingName;
	protected boolean compCol = false;
	protected String expressionOfCompCol;
	protected boolean aggregateColumn = false;
	protected transient boolean notResolved = false;

	public PsqlSelColumn() {
	}

	/**
	 * A select column for the given column of the table.
	 */
	public PsqlSelColumn(PsqlTable table, PsqlColumn column) {
		// The column must not be null. Mapping name and show flag are set afterwards because the
		// other constructor does not take them.
		this(table, column.name, column.type, column.type_name, column.precision, column.length, column.scale,
				column.radix, column.nullable, column.remarks, column.array);
		this.mappingName = column.mappingName;
		this.showMappingName = column.showMappingName;
	}

	public PsqlSelColumn(PsqlTable table, String name, int type, String typeName, int precision, int length,
			int scale, int radix, int nullable, String remarks, boolean array) {
		super(name, type, typeName, precision, length, scale, radix, nullable, remarks, array);
		this.table = table;
		// With a null table the table fields stay null; StmtSelCol fills them itself.
		if (table != null) {
			this.sTableName = table.getName();
			this.qualifier = table.getQualifier();
			this.owner = table.getOwner();
			this.tableCorrName = table.getCorrelationName();
		}
	}

	public PsqlTable getPsqlTable() {
		return table;
	}

	public String getTableName() {
		return sTableName;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getOwner() {
		return owner;
	}

	public String getTableCorrName() {
		return tableCorrName;
	}

	public void setTableCorrName(String tableCorrName) {
		this.tableCorrName = tableCorrName;
	}

	/**
	 * The mapping name of the table column this select column was made from; a select column of
	 * an aliased table has a mapping name of its own.
	 */
	public String getSuperMappingName() {
		return superMappingName;
	}

	public void setSuperMappingName(String name) {
		this.superMappingName = name;
	}

	public boolean isCompCol() {
		return compCol;
	}

	public void setCompCol(boolean compCol) {
		this.compCol = compCol;
	}

	public String getExpressionOfCompCol() {
		return expressionOfCompCol;
	}

	public void setExpressionOfCompCol(String expression) {
		this.expressionOfCompCol = expression;
	}

	public boolean isAggregateColumn() {
		return aggregateColumn;
	}

	public void setAggregateColumn(boolean aggregate) {
		this.aggregateColumn = aggregate;
	}

	/** The query-by-example conditions, one String per row. */
	public Vector getConditionsVector() {
		return vConditions;
	}

	/** Marks the column as not found in the catalog when the query was resolved. */
	public void setNotResolved() {
		notResolved = true;
	}

	public boolean isNotResolved() {
		return notResolved;
	}

	/**
	 * A copy with its own conditions, bound to the equal table of the given tables (or to none
	 * when no table there is equal); a null vector keeps the column's table.
	 */
	public PsqlSelColumn getCopy(Vector tables) {
		PsqlSelColumn copy = (PsqlSelColumn) getCopy();
		// The conditions vector is cloned, so adding or removing rows on the copy does not change
		// this column.
		copy.vConditions = vConditions == null ? null : (Vector) vConditions.clone();
		// getTableByTable returns null when no table in the vector is equal, and the copy is then
		// left with no table.
		if (tables != null && table != null)
			copy.table = PsqlTable.getTableByTable(tables, table);
		return copy;
	}

	/**
	 * True when the expression calls an aggregate function (SUM, COUNT, AVG, MIN or MAX), in any
	 * case and with any spaces before its parenthesis.
	 */
	public static boolean isAggrExpression(String expression) {
		if (expression == null)
			return false;
		String upper = expression.toUpperCase();
		String[] functions = { "SUM", "COUNT", "AVG", "MIN", "MAX" };
		for (int i = 0; i < functions.length; i++) {
			int from = 0, at;
			while ((at = upper.indexOf(functions[i], from)) >= 0) {
				// from is moved past the name before the checks, so each continue resumes after
				// this match. E.g. "MY_SUM(x)" is skipped because of the '_', "SUM (x)" is true,
				// and in "SUMX(x)" the name is followed by 'X', not '('.
				from = at + functions[i].length();
				// the name must stand alone and be followed by "("
				if (at > 0 && (Character.isLetterOrDigit(upper.charAt(at - 1)) || upper.charAt(at - 1) == '_'))
					continue;
				int next = from;
				while (next < upper.length() && Character.isWhitespace(upper.charAt(next)))
					next++;
				if (next < upper.length() && upper.charAt(next) == '(')
					return true;
			}
		}
		return false;
	}

	/**
	 * The first select column whose mapping name is the given one, ignoring case.
	 */
	public static PsqlSelColumn getSelColByMappingName(Vector columns, String mappingName) {
		for (int i = 0; columns != null && i < columns.size(); i++) {
			PsqlSelColumn col = (PsqlSelColumn) columns.elementAt(i);
			// A null mappingName never matches, so the result is then null.
			if (col != null && col.getMappingName() != null && col.getMappingName().equalsIgnoreCase(mappingName))
				return col;
		}
		return null;
	}

	/**
	 * The first select column whose "table.column" name is the given one, ignoring case.
	 */
	public static PsqlSelColumn getSelColByDBColumnName(Vector columns, String dbColumnName) {
		for (int i = 0; columns != null && i < columns.size(); i++) {
			PsqlSelColumn col = (PsqlSelColumn) columns.elementAt(i);
			// A column without a table name is compared as "null.<name>".
			if (col != null && (col.getTableName() + "." + col.getName()).equalsIgnoreCase(dbColumnName))
				return col;
		}
		return null;
	}
}
