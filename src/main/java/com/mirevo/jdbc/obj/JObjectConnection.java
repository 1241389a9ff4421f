/*
 * Reads a model file into Table objects once, at construction, and answers SELECT statements from
 * them. executeQuery parses the statement and gathers the FROM tables and the comparisons of the
 * WHERE clause and inner-join ON clauses. It lists the selected columns first and then the hidden
 * columns that only the joins and conditions read. An '=' between two different tables becomes a
 * PsqlJoin for JObjectResultSet, and any other comparison becomes a Condition that filters its
 * rows. Each kept row's visible columns are copied into a CachedRowSet. The tables map is only
 * filled by the constructor, and the closed flag stops executeQuery and createStatement.
 */
package com.mirevo.jdbc.obj;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.UnsupportedException;
import com.mirevo.jdbc.model.Column;
import com.mirevo.jdbc.model.Table;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import jet.connect.DbValue;

import org.w3c.dom.Element;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlTable;
import toolkit.db.query.parser.ASTAllColumnsOfOneTable;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTColumnReferenceAbstract;
import toolkit.db.query.parser.ASTCrossJoinClause;
import toolkit.db.query.parser.ASTDerivedColumn;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTJoinPredicate;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTQualifiedJoinClause;
import toolkit.db.query.parser.ASTQueryStatement;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTTableReference;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.ParseException;
import toolkit.db.query.parser.QueryParser;

/**
 * The connection of the object driver to a model file: the tables the file describes (as
 * ModelFileWriter writes them) give the rows of the SELECT statements run on it. A statement names
 * the model's tables in its FROM clause and their columns (or *) in its select list; its
 * comparisons of two tables' columns with '=' (in the WHERE clause or the ON of an inner join) join
 * the tables, and its other comparisons, joined by AND, keep the rows that meet them. The rows come
 * from a JObjectResultSet and are handed out as a cached row set. The connection only reads.
 */
public class JObjectConnection implements ObjectConnection {
	/** The tables of the model, by their names in upper case. */
	private Hashtable tables = new Hashtable();
	/**
	 * Set by close and abort; checkClosed, which throws once it is set, is called only by
	 * executeQuery and createStatement.
	 */
	private boolean closed = false;
	/**
	 * autoCommit, readOnly, isolation and holdability are only stored and returned by their
	 * accessors; query execution never reads them.
	 */
	private boolean autoCommit = true;
	private boolean readOnly = true;
	private int isolation = TRANSACTION_NONE;
	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
	/**
	 * setClientInfo(Properties) replaces this object, and getClientInfo() returns the held
	 * instance itself rather than a copy.
	 */
	private Properties clientInfo = new Properties();

	/** Reads the tables of the model file. */
	public JObjectConnection(String modelFile) throws SQLException {
		Element root;
		// Any failure while reading or parsing becomes an SQLException that keeps the failure as
		// its cause.
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(modelFile))
					.getDocumentElement();
		} catch (Exception e) {
			throw new SQLException("The object model " + modelFile + " can't be read: " + e, e);
		}
		// Only direct children of the root that are elements named Table are read. Keys are
		// upper-cased so lookups ignore case, and a later table with the same upper-cased name
		// replaces an earlier one.
		for (org.w3c.dom.Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "Table".equals(node.getNodeName())) {
				Table table = new Table();
				table.setXMLNode((Element) node);
				tables.put(table.getTableName().toUpperCase(), table);
			}
		}
	}

	/** A comparison of the WHERE clause that is no join: two sides, each a result column or a value. */
	private static class Condition {
		/**
		 * -1 marks a side that is a literal held in leftValue or rightValue; otherwise the side is
		 * a position in the row's values array, which follows the order of descs.
		 */
		int left = -1, right = -1;
		DbValue leftValue, rightValue;
		String operator;

		boolean holds(DbValue[] values) {
			DbValue l = left < 0 ? leftValue : values[left];
			DbValue r = right < 0 ? rightValue : values[right];
			// A null on either side fails every operator, so such rows are dropped whatever the
			// comparison.
			if (l.isNull() || r.isNull()) {
				return false;
			}
			int c = l.compareTo(r);
			if (operator.equals("=")) {
				return c == 0;
			} else if (operator.equals("<")) {
				return c < 0;
			} else if (operator.equals(">")) {
				return c > 0;
			} else if (operator.equals("<=")) {
				return c <= 0;
			} else if (operator.equals(">=")) {
				return c >= 0;
			}
			// Any other operator counts as not-equal; executeQuery turns != and ^= into <> before
			// they get here.
			return c != 0;
		}
	}

	/** The rows of the SELECT statement, with at most maxRows rows when maxRows is above 0. */
	ResultSet executeQuery(String sql, int maxRows) throws SQLException {
		checkClosed();
		ASTQueryStatement statement;
		try {
			statement = QueryParser.parse(sql);
		} catch (ParseException e) {
			// Parse errors are rethrown as SQLException with the parser's message and the parse
			// error as cause.
			throw new SQLException(e.getMessage(), e);
		}
		// the tables of the FROM clause by their names and aliases, and the comparisons to meet
		Hashtable named = new Hashtable();
		// from keeps the FROM order, which decides the column order of * and which table an
		// unqualified column belongs to; named maps both names and aliases to tables.
		Vector from = new Vector();
		Vector comparisons = new Vector();
		ASTSelectList selectList = null;
		for (int i = 0; i < statement.jjtGetNumChildren(); i++) {
			Node child = statement.jjtGetChild(i);
			if (child instanceof ASTSelectList) {
				selectList = (ASTSelectList) child;
			} else if (child instanceof ASTFromClause) {
				for (int j = 0; j < child.jjtGetNumChildren(); j++) {
					Node item = child.jjtGetChild(j);
					// For an inner join with an ON predicate, the predicate's comparisons are
					// added like WHERE ones and child 0 is then checked as the table reference. A
					// cross join also takes child 0, and any other clause must itself be a table
					// reference or the statement is refused.
					if (item instanceof ASTQualifiedJoinClause
							&& ((ASTQualifiedJoinClause) item).getJoinType() == ASTQualifiedJoinClause.INNER_JOIN
							&& item.jjtGetChild(1) instanceof ASTJoinPredicate) {
						addComparisons(item.jjtGetChild(1).jjtGetChild(0), comparisons);
						item = item.jjtGetChild(0);
					} else if (item instanceof ASTCrossJoinClause) {
						item = item.jjtGetChild(0);
					}
					if (!(item instanceof ASTTableReference)) {
						throw new UnsupportedException("The object driver does not run " + item);
					}
					ASTTableReference reference = (ASTTableReference) item;
					Table table = (Table) tables.get(reference.getTableName().toUpperCase());
					if (table == null) {
						throw new SQLException("No table " + reference.getTableName() + " in the object model");
					}
					from.addElement(table);
					// A later FROM entry with the same upper-cased name or alias replaces the
					// earlier one in named, but both stay in from.
					named.put(reference.getTableName().toUpperCase(), table);
					if (reference.getAliasName() != null) {
						named.put(reference.getAliasName().toUpperCase(), table);
					}
				}
			} else if (child instanceof ASTWhereClause) {
				// The WHERE clause's first child is its search condition, split into ANDed
				// comparisons.
				addComparisons(child.jjtGetChild(0), comparisons);
			} else {
				throw new UnsupportedException("The object driver does not run " + child);
			}
		}
		if (from.size() == 0) {
			throw new SQLException("No table in " + sql);
		}

		// the selected columns, then those read only for the joins and conditions
		Vector descs = new Vector();
		// Plain columns keep their select-list order; * expands to every column of every FROM
		// table in FROM order, and T.* to the columns of T alone.
		for (int i = 0; i < selectList.jjtGetNumChildren(); i++) {
			Node item = selectList.jjtGetChild(i);
			if (item instanceof ASTDerivedColumn) {
				// A null result means the expression is not a plain column reference, which the
				// driver refuses.
				ASTColumnReferenceAbstract reference = QueryParser.parseColumn(((ASTDerivedColumn) item).getExpression());
				if (reference == null) {
					throw new UnsupportedException("The object driver selects columns only, not " + item);
				}
				ColumnDesc desc = new ColumnDesc(column(reference, named, from), table(reference, named, from));
				// The select-list alias is stored as the real column name, which later becomes the
				// result's column name and label.
				desc.setRealColName(((ASTDerivedColumn) item).getAliasName());
				descs.addElement(desc);
			} else {
				Table only = null;
				if (item instanceof ASTAllColumnsOfOneTable) {
					// The table may be named by its alias, since named holds aliases too.
					String name = ((ASTTableReference) item.jjtGetChild(0)).getTableName();
					only = (Table) named.get(name.toUpperCase());
					if (only == null) {
						throw new SQLException("No table " + name + " in the FROM clause");
					}
				}
				for (int t = 0; t < from.size(); t++) {
					Table table = (Table) from.elementAt(t);
					if (only == null || table == only) {
						for (int c = 0; c < table.getColumns().size(); c++) {
							descs.addElement(new ColumnDesc((Column) table.getColumns().elementAt(c), table));
						}
					}
				}
			}
		}
		// width fixes the visible columns before index() appends hidden ones. For SELECT A.x FROM
		// A, B WHERE A.id = B.aid, width is 1, the join adds A.id and B.aid at positions 1 and 2,
		// and only x is shown.
		int width = descs.size();
		// the result set joins a table to one that is not joined yet; other comparisons are conditions
		Vector joins = new Vector();
		Vector joined = new Vector();
		Vector conditions = new Vector();
		for (int i = 0; i < comparisons.size(); i++) {
			ASTPredicate comparison = (ASTPredicate) comparisons.elementAt(i);
			ASTColumnReferenceAbstract left = QueryParser.parseColumn(comparison.getLeftExpression());
			ASTColumnReferenceAbstract right = QueryParser.parseColumn(comparison.getRightExpression());
			if (left == null && right == null) {
				throw new UnsupportedException("The object driver compares a column, not " + comparison);
			}
			Table leftTable = left == null ? null : table(left, named, from);
			Table rightTable = right == null ? null : table(right, named, from);
			// Only an '=' between columns of two different tables becomes a join, and only while
			// they are not both joined already. For WHERE A.id = B.aid AND A.k = B.k, the first
			// comparison joins A and B and the second becomes a Condition on two row positions.
			if (leftTable != null && rightTable != null && leftTable != rightTable
					&& comparison.getOperator().equals("=") && !(joined.contains(leftTable) && joined.contains(rightTable))) {
				joined.addElement(leftTable);
				joined.addElement(rightTable);
				PsqlJoin join = new PsqlJoin();
				join.setTableFrom(new PsqlTable(null, null, leftTable.getTableName(), leftTable.getTableName()));
				join.setTableTo(new PsqlTable(null, null, rightTable.getTableName(), rightTable.getTableName()));
				PsqlColumn column = new PsqlColumn();
				column.name = column(left, named, from).getColName();
				join.setColumnFrom(column);
				column = new PsqlColumn();
				column.name = column(right, named, from).getColName();
				join.setColumnTo(column);
				joins.addElement(join);
				// The join columns must be read into each row, so they get positions among the
				// hidden columns when not selected.
				index(leftTable, column(left, named, from), descs);
				index(rightTable, column(right, named, from), descs);
				continue;
			}
			Condition condition = new Condition();
			// != and ^= share the not-equal branch of Condition.holds under the single spelling
			// <>.
			condition.operator = comparison.getOperator().equals("!=") || comparison.getOperator().equals("^=")
					? "<>" : comparison.getOperator();
			if (left != null) {
				condition.left = index(leftTable, column(left, named, from), descs);
			}
			if (right != null) {
				condition.right = index(rightTable, column(right, named, from), descs);
			}
			// The check against two literals guarantees that the other side here is a column, so
			// its position is set. The literal is parsed in that column's type.
			if (left == null) {
				condition.leftValue = value(comparison.getLeftExpression(), (ColumnDesc) descs.elementAt(condition.right));
			}
			if (right == null) {
				condition.rightValue = value(comparison.getRightExpression(), (ColumnDesc) descs.elementAt(condition.left));
			}
			conditions.addElement(condition);
		}
		// a table whose columns are not read still gives its rows
		for (int t = 0; t < from.size(); t++) {
			Table table = (Table) from.elementAt(t);
			boolean read = false;
			for (int i = 0; i < descs.size() && !read; i++) {
				read = ((ColumnDesc) descs.elementAt(i)).getParent() == table;
			}
			// This runs after the joins and conditions, which may already have added a column of
			// the table; a table without columns gets nothing.
			if (!read && table.getColumns().size() > 0) {
				index(table, (Column) table.getColumns().elementAt(0), descs);
			}
		}

		JObjectResultSet result = new JObjectResultSet();
		// Join information is only set when there are joins; otherwise the result set gets just
		// the column descriptions.
		if (joins.size() > 0) {
			result.setJoinInfo(joins, null, null);
		}
		ColumnDesc[] all = new ColumnDesc[descs.size()];
		descs.copyInto(all);
		// The result set reads every column in all, hidden ones included, so conditions can test
		// them.
		result.init(all);

		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		// The metadata covers only the first width columns, so hidden columns never reach the
		// caller.
		meta.setColumnCount(width);
		for (int i = 0; i < width; i++) {
			meta.setColumnName(i + 1, all[i].getRealColName());
			meta.setColumnLabel(i + 1, all[i].getRealColName());
			meta.setColumnType(i + 1, all[i].getSqlType());
			meta.setTableName(i + 1, all[i].getTableName());
			meta.setPrecision(i + 1, all[i].getPrecision());
			meta.setScale(i + 1, all[i].getScale());
			meta.setNullable(i + 1, all[i].isNullable());
		}
		rows.setMetaData(meta);
		DbValue[] values = new DbValue[all.length];
		int count = 0;
		// maxRows counts rows kept, not rows read, so rows that fail a condition don't use up the
		// limit; 0 or below means no limit.
		while ((maxRows <= 0 || count < maxRows) && result.nextRecord(values)) {
			boolean meets = true;
			// Conditions are combined with AND, and testing stops at the first one that fails.
			for (int i = 0; i < conditions.size() && meets; i++) {
				meets = ((Condition) conditions.elementAt(i)).holds(values);
			}
			if (!meets) {
				continue;
			}
			rows.moveToInsertRow();
			for (int i = 0; i < width; i++) {
				rows.updateObject(i + 1, values[i].getObject());
			}
			rows.insertRow();
			count++;
		}
		// Leaves the insert row and puts the cursor before the first row, so the caller's first
		// next() reaches row one.
		rows.moveToCurrentRow();
		rows.beforeFirst();
		return rows;
	}

	/**
	 * Adds the comparisons of the search condition, which may only join comparisons with AND, in
	 * parentheses or not (a catalog sends its condition in parentheses).
	 */
	private static void addComparisons(Node condition, Vector comparisons) throws SQLException {
		// More than one child means terms joined by OR, which is refused; the single term's
		// children are boolean factors joined by AND.
		if (condition.jjtGetNumChildren() != 1) {
			throw new UnsupportedException("The object driver does not run OR in " + condition);
		}
		Node term = condition.jjtGetChild(0);
		for (int i = 0; i < term.jjtGetNumChildren(); i++) {
			ASTBooleanFactor factor = (ASTBooleanFactor) term.jjtGetChild(i);
			// A bare parenthesised search condition is flattened by recursion; a factor with a
			// prefix or postfix, or with a predicate other than a comparison, is refused.
			if (factor.getPrefix() == null && factor.getPostfix() == null
					&& factor.jjtGetChild(0) instanceof ASTSearchCondition) {
				addComparisons(factor.jjtGetChild(0), comparisons);
				continue;
			}
			if (factor.getPrefix() != null || factor.getPostfix() != null || !(factor.jjtGetChild(0) instanceof ASTPredicate)
					|| ((ASTPredicate) factor.jjtGetChild(0)).getType() != ASTPredicate.COMPARISON) {
				throw new UnsupportedException("The object driver runs comparisons only, not " + factor);
			}
			comparisons.addElement(factor.jjtGetChild(0));
		}
	}

	/** The table of the column: the one it names, else the first of the FROM clause that has it. */
	private static Table table(ASTColumnReferenceAbstract reference, Hashtable named, Vector from) throws SQLException {
		// A qualified column is found through names and aliases. An unqualified one belongs to the
		// first FROM table that has a column of that name, ignoring case: with FROM A, B both
		// having ID, ID resolves to A.
		if (reference.getTableName() != null) {
			Table table = (Table) named.get(reference.getTableName().toUpperCase());
			if (table == null) {
				throw new SQLException("No table " + reference.getTableName() + " in the FROM clause");
			}
			return table;
		}
		for (int t = 0; t < from.size(); t++) {
			if (find((Table) from.elementAt(t), reference.getColumnName()) != null) {
				return (Table) from.elementAt(t);
			}
		}
		throw new SQLException("No column " + reference.getColumnName() + " in the tables of the FROM clause");
	}

	private static Column column(ASTColumnReferenceAbstract reference, Hashtable named, Vector from) throws SQLException {
		// The table can be found while the column is not, when the reference names a table that
		// lacks the column; that fails here.
		Table table = table(reference, named, from);
		Column column = find(table, reference.getColumnName());
		if (column == null) {
			throw new SQLException("No column " + reference.getColumnName() + " in the table " + table.getTableName());
		}
		return column;
	}

	/**
	 * Case-insensitive; the first matching column wins, and null means the table has no such
	 * column.
	 */
	private static Column find(Table table, String name) {
		for (int c = 0; c < table.getColumns().size(); c++) {
			Column column = (Column) table.getColumns().elementAt(c);
			if (column.getColName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}

	/** The position of the table's column among the result columns, which gets it when it has not. */
	private static int index(Table table, Column column, Vector descs) {
		// A column already listed for the same Table object is reused, so a selected column also
		// used in a join or condition is read once. Otherwise it is appended and its new last
		// position is returned.
		for (int i = 0; i < descs.size(); i++) {
			ColumnDesc desc = (ColumnDesc) descs.elementAt(i);
			if (desc.getParent() == table && desc.getColName().equals(column.getColName())) {
				return i;
			}
		}
		descs.addElement(new ColumnDesc(column, table));
		return descs.size() - 1;
	}

	/** The value written in the statement, as a value of the column's type. */
	private static DbValue value(String text, ColumnDesc desc) {
		// Removes one pair of surrounding single quotes and undoubles quotes inside, so 'O''Brien'
		// gives O'Brien. Unquoted text, such as a number, is only trimmed, and a lone ' is kept as
		// it is.
		DbValue value = DbValue.makeDbValue(desc.createDbColDesc());
		text = text.trim();
		if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
			text = text.substring(1, text.length() - 1).replace("''", "'");
		}
		value.setValue(text);
		return value;
	}

	private void checkClosed() throws SQLException {
		if (closed) {
			throw new SQLException("The object connection is closed");
		}
	}

	public Vector getTableParameters(String tableName) {
		// Table lookup ignores case. The result is null for an unknown table, a table without a
		// direct accessing path, or an empty parameter list.
		Table table = (Table) tables.get(tableName.toUpperCase());
		if (table == null || table.getDirectAccessingPath() == null) {
			return null;
		}
		Vector parameters = new Vector();
		table.getDirectAccessingPath().getParameterDescs(parameters);
		return parameters.size() == 0 ? null : parameters;
	}

	public Statement createStatement() throws SQLException {
		// The result set type, concurrency and holdability arguments of the other overloads are
		// ignored, so every statement comes from this method.
		checkClosed();
		return new JObjectStatement(this);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return createStatement();
	}

	/**
	 * Prepared and callable statements are refused; only plain statements run queries.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		throw new UnsupportedException();
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		throw new UnsupportedException();
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new UnsupportedException();
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new UnsupportedException();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		throw new UnsupportedException();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		throw new UnsupportedException();
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new UnsupportedException();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedException();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		throw new UnsupportedException();
	}

	/**
	 * The SQL is handed back unchanged, with no translation.
	 */
	public String nativeSQL(String sql) {
		return sql;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() {
		return autoCommit;
	}

	/** Nothing is written through the connection, so there is nothing to commit. */
	public void commit() {
	}

	/**
	 * Does nothing, for the same reason as commit.
	 */
	public void rollback() {
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new UnsupportedException();
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new UnsupportedException();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new UnsupportedException();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new UnsupportedException();
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes at once; the executor is not used.
	 */
	public void abort(Executor executor) {
		closed = true;
	}

	/**
	 * The timeout is ignored; the connection is valid until closed.
	 */
	public boolean isValid(int timeout) {
		return !closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		throw new UnsupportedException();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Catalog and schema settings are discarded, and their getters always return null.
	 */
	public void setCatalog(String catalog) {
	}

	public String getCatalog() {
		return null;
	}

	public void setSchema(String schema) {
	}

	public String getSchema() {
		return null;
	}

	public void setTransactionIsolation(int level) {
		isolation = level;
	}

	public int getTransactionIsolation() {
		return isolation;
	}

	public SQLWarning getWarnings() {
		return null;
	}

	public void clearWarnings() {
	}

	/**
	 * A new empty map is made on each call, so changes to it are lost; setTypeMap is refused.
	 */
	public Map getTypeMap() {
		return new Hashtable();
	}

	public void setTypeMap(Map map) throws SQLException {
		throw new UnsupportedException();
	}

	public void setHoldability(int holdability) {
		this.holdability = holdability;
	}

	public int getHoldability() {
		return holdability;
	}

	public Clob createClob() throws SQLException {
		throw new UnsupportedException();
	}

	public Blob createBlob() throws SQLException {
		throw new UnsupportedException();
	}

	public NClob createNClob() throws SQLException {
		throw new UnsupportedException();
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new UnsupportedException();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new UnsupportedException();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new UnsupportedException();
	}

	public void setClientInfo(String name, String value) {
		clientInfo.setProperty(name, value);
	}

	public void setClientInfo(Properties properties) {
		clientInfo = properties;
	}

	public String getClientInfo(String name) {
		return clientInfo.getProperty(name);
	}

	public Properties getClientInfo() {
		return clientInfo;
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) {
	}

	public int getNetworkTimeout() {
		return 0;
	}

	public Object unwrap(Class iface) throws SQLException {
		// The connection only unwraps to itself, for interfaces or classes it is an instance of.
		if (iface.isInstance(this)) {
			return this;
		}
		throw new SQLException("Not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class iface) {
		return iface.isInstance(this);
	}
}
