package toolkit.db;

import java.io.Serializable;
import java.util.Vector;

import jet.dataengine.api.expression.IExpression;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.query.parser.ASTQueryStatement;
import toolkit.db.query.parser.ASTSelectListContainer;

/**
 * The model of a query built over tables: its tables (PsqlTable), the columns it selects
 * (PsqlSelColumn), the joins of its tables (PsqlJoin), the queries joined to it by UNION
 * (PsqlUnion) and its conditions: the search condition, the AND conditions (logic, left operand,
 * operator, right operand, four entries each) and the extra, replacing and alternative where
 * texts. A statement written by the user may take the place of the generated one.
 */
public class PsqlQuery implements Serializable {
	public String mappingName;
	/** The version of the saved form the query was read from. */
	public int ver = 1;

	public Vector vTables = new Vector(5);
	public Vector vSelCols = new Vector(10);
	public Vector vPsqlJoin = new Vector(5);
	public Vector vUnion = new Vector(1);
	public Vector vGroupbySelCols = new Vector(1);
	public Vector vOrderbySelCols = new Vector(1);
	/** The mapping names of the select list as the statement was parsed. */
	public Vector vecSelColMappingNames = new Vector(10);

	public String sAndExpression;
	public Vector vAndExpression = new Vector(4);
	public String sHavingExpression;
	public Vector vHavingExpression = new Vector(4);
	public IExpression searchConditionExpression;
	/** The search condition groups the search condition is made of. */
	public Vector vSCGrps;
	/** Set when the search condition was made from groups of the old saved form. */
	public boolean convertFromOldSCGroup = false;
	public String sExtWhere;
	public String sReplWhere;
	public String altWhereClause;
	/** The statement written by the user; "" when the statement is generated. */
	public String userDefinedQueryStmt = "";

	public boolean bDistinct = false;
	public boolean bIgnorePredicateIfParamIsNull = false;
	public boolean bShowMappingName = false;
	public boolean bStateOfUnqualifiedName = false;
	public boolean bStateOfJoinOnForeignKeys = false;
	public boolean bStateOfJoinOnPrimaryKey = false;
	public boolean bStateOfJoinOnLikeName = false;
	public boolean bStateOfProhibitCartesianProducts = false;
	public boolean bStateOfShowTableNames = false;

	public String username;
	public String password;
	public boolean share = false;
	/**
	 * These fields are not serialized, so they are null after a query is read back.
	 */
	public transient Object objConnectInfo;
	public transient SQLMapInfo sqlMapInfo;

	/** The errors found when the query was last resolved or checked, one per line. */
	public transient String errors = "";
	/** Set while the query is checked: what cannot be resolved is reported but kept. */
	public transient boolean checkId = false;

	public PsqlQuery() {
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public Vector getPsqlTablesVector() {
		return vTables;
	}

	/** The mapping names of the selected columns as parsing the statement gave them. */
	public Vector getSelColMappingNamesFromParse() {
		return vecSelColMappingNames;
	}

	public Vector getSelColsVector() {
		return vSelCols;
	}

	public Vector getPsqlJoinsVector() {
		return vPsqlJoin;
	}

	public Vector getUnionVector() {
		return vUnion;
	}

	public boolean hasUnion() {
		// A null vector counts as having no union.
		return vUnion != null && vUnion.size() > 0;
	}

	public Vector getAndExpressionVector() {
		return vAndExpression;
	}

	public boolean isDistinct() {
		return bDistinct;
	}

	public void setDistinct(boolean distinct) {
		bDistinct = distinct;
	}

	public boolean isIgnorePredicateIfParamIsNull() {
		return bIgnorePredicateIfParamIsNull;
	}

	public boolean isShowMappingName() {
		return bShowMappingName;
	}

	public String getUserDefinedQueryStmt() {
		return userDefinedQueryStmt;
	}

	/** Sets the statement written by the user; null stands for a generated statement. */
	public void setUserDefinedQueryStmt(String stmt) {
		// Keeps the field non-null, so "" alone marks a generated statement.
		userDefinedQueryStmt = stmt == null ? "" : stmt;
	}

	/** Sets the statement written by the user, with its parsed select list and FROM clause. */
	public void setUserDefinedQueryStmt(String stmt, ASTSelectListContainer tree) {
		// Only the statement is stored; the tree is not read.
		setUserDefinedQueryStmt(stmt);
	}

	/** Loads the query from the tree of a parsed statement; this model takes none. */
	public void reloadFromQueryTree(ASTQueryStatement tree) throws ReloadQueryException {
		throw new ReloadQueryException("The query cannot be loaded from a statement!");
	}

	public void setExtendedWhere(String where) {
		sExtWhere = where;
	}

	public void setReplacedWhere(String where) {
		sReplWhere = where;
	}

	public void setAltWhereClause(String where) {
		altWhereClause = where;
	}

	public void setSearchConditionGroups(IExpression expression) {
		searchConditionExpression = expression;
	}

	/** The errors of the last resolve or check, or null when there were none. */
	public String getResolveErrors() {
		// Both null and "" mean no errors, so callers only have to test for null.
		return errors == null || errors.length() == 0 ? null : errors;
	}

	/**
	 * Binds each join to the tables at its table indexes and to their columns of the same names.
	 * A join whose table or column is no longer there is reported in the errors and marked; it is
	 * also dropped unless the query is being checked.
	 */
	public void updatePsqlJoins() {
		// Walks the joins backwards so that removing the join at i leaves the indexes of the joins
		// still to be visited unchanged.
		for (int i = vPsqlJoin.size() - 1; i >= 0; i--) {
			PsqlJoin join = (PsqlJoin) vPsqlJoin.elementAt(i);
			if (join == null)
				continue;
			// tableAt gives null for an index out of range, so a join to a table no longer in
			// vTables counts as unresolved rather than failing.
			PsqlTable from = tableAt(join.getIndexOfTableFrom());
			PsqlTable to = tableAt(join.getIndexOfTableTo());
			// The columns are looked up again by name (ignoring case) in the current tables, so a
			// resolved join ends up bound to those tables' own column objects.
			PsqlColumn columnFrom = from == null || join.getColumnFrom() == null ? null
					: from.getColumnByName(join.getColumnFrom().getName());
			PsqlColumn columnTo = to == null || join.getColumnTo() == null ? null
					: to.getColumnByName(join.getColumnTo().getName());
			if (columnFrom == null || columnTo == null) {
				// Errors are appended, one line per join; a missing column name is written as
				// "null".
				errors += "Join " + (join.getColumnFrom() == null ? null : join.getColumnFrom().getName()) + " "
						+ join.getOperator() + " " + (join.getColumnTo() == null ? null : join.getColumnTo().getName())
						+ " cannot be resolved.\n";
				join.setNotResolved();
				// While checking, an unresolved join is kept so that every problem can be
				// reported, not just the first.
				if (!checkId)
					vPsqlJoin.removeElementAt(i);
				continue;
			}
			// Reached only when both columns were found; an unresolved join keeps the tables and
			// columns it had.
			join.setTableFrom(from);
			join.setTableTo(to);
			join.setColumnFrom(columnFrom);
			join.setColumnTo(columnTo);
		}
	}

	/**
	 * The tables of the query none of whose columns is in the select list, in the order of the
	 * tables.
	 */
	public Vector getTablesForUnselectedCols() {
		Vector v = new Vector();
		for (int i = 0; i < vTables.size(); i++) {
			PsqlTable table = (PsqlTable) vTables.elementAt(i);
			if (table == null)
				continue;
			boolean selected = false;
			for (int j = 0; j < vSelCols.size() && !selected; j++) {
				PsqlSelColumn col = (PsqlSelColumn) vSelCols.elementAt(j);
				// Computed columns never mark a table as selected. A column with no table
				// reference is matched by its tableIndex, so a column not yet bound still counts
				// for its table.
				selected = col != null && !col.isCompCol()
						&& (col.table == table || (col.table == null && col.tableIndex == i));
			}
			if (!selected)
				v.addElement(table);
		}
		return v;
	}

	private PsqlTable tableAt(int index) {
		// Any index out of range, such as -1, gives null.
		return index >= 0 && index < vTables.size() ? (PsqlTable) vTables.elementAt(index) : null;
	}
}
