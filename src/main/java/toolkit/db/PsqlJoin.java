package toolkit.db;

import java.io.Serializable;
import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;

/**
 * A join of two tables of a query: a column of one table compared with a column of the other.
 * The tables are also kept by their index in the query's tables, so a copy of the query can bind
 * the join to its own tables.
 */
public class PsqlJoin implements Serializable, Cloneable {
	/** Kinds of join, as bits: an inner join has none. */
	public static final int INNER_JOIN = 0;
	/**
	 * The values are bits so that isOuterJoin can test several kinds at once. The left, right and
	 * full tests compare for equality, so a value with two bits set is an outer join but none of
	 * the three.
	 */
	public static final int RIGHT_OUTER_JOIN = 1;
	public static final int FULL_OUTER_JOIN = 2;
	public static final int LEFT_OUTER_JOIN = 4;
	public static final int UNION_JOIN = 8;

	/** The name of the join in the catalog. */
	public String name;
	protected PsqlTable tableFrom;
	protected PsqlTable tableTo;
	protected PsqlColumn columnFrom;
	protected PsqlColumn columnTo;
	protected String operator;
	protected int outerJoin = INNER_JOIN;
	/** The join is written in the FROM clause (JOIN ... ON) rather than in the WHERE clause. */
	protected boolean sql92 = false;
	/**
	 * -1 means no tables were given or the table was not among them.
	 */
	protected int indexOfTableFrom = -1;
	protected int indexOfTableTo = -1;
	protected Object joinCondition;
	/**
	 * Being transient, the flag is false on a deserialized join, so the resolution check must run
	 * again after loading.
	 */
	protected transient boolean notResolved = false;

	public PsqlJoin() {
	}

	/**
	 * A join of the column of the first table to the column of the second with the operator; the
	 * indexes of the tables are their positions in the query's tables.
	 */
	public PsqlJoin(Vector tables, PsqlTable tableFrom, PsqlTable tableTo, PsqlColumn columnFrom,
			PsqlColumn columnTo, String operator) {
		this.tableFrom = tableFrom;
		this.tableTo = tableTo;
		this.columnFrom = columnFrom;
		this.columnTo = columnTo;
		this.operator = operator;
		if (tables != null) {
			// indexOf uses equals and keeps the first match, so a table listed twice gets the
			// index of its first place.
			this.indexOfTableFrom = tables.indexOf(tableFrom);
			this.indexOfTableTo = tables.indexOf(tableTo);
		}
	}

	public PsqlTable getTableFrom() {
		return tableFrom;
	}

	public void setTableFrom(PsqlTable table) {
		this.tableFrom = table;
	}

	public PsqlTable getTableTo() {
		return tableTo;
	}

	public void setTableTo(PsqlTable table) {
		this.tableTo = table;
	}

	public PsqlColumn getColumnFrom() {
		return columnFrom;
	}

	public void setColumnFrom(PsqlColumn column) {
		this.columnFrom = column;
	}

	public PsqlColumn getColumnTo() {
		return columnTo;
	}

	public void setColumnTo(PsqlColumn column) {
		this.columnTo = column;
	}

	public String getOperator() {
		return operator;
	}

	public int getOuterJoin() {
		return outerJoin;
	}

	public void setOuterJoin(int outerJoin) {
		this.outerJoin = outerJoin;
	}

	public boolean isSql92() {
		return sql92;
	}

	public void setSql92(boolean sql92) {
		this.sql92 = sql92;
	}

	public int getIndexOfTableFrom() {
		return indexOfTableFrom;
	}

	public void setIndexOfTableFrom(int index) {
		this.indexOfTableFrom = index;
	}

	public int getIndexOfTableTo() {
		return indexOfTableTo;
	}

	public void setIndexOfTableTo(int index) {
		this.indexOfTableTo = index;
	}

	/**
	 * The condition of the join as an expression of the data engine: the one set, else the
	 * comparison of its two columns, each named by the mapping names of its table and of itself
	 * ("Orders.CustId = Customers.Id"); null when neither is there.
	 */
	public Object getJoinCondition() {
		// A set condition wins. Without both columns there is nothing to compare, and the set
		// condition or null is returned.
		if (joinCondition != null || columnFrom == null || columnTo == null)
			return joinCondition;
		try {
			IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory();
			// A null operator defaults to "=", as in getOperatorString.
			return factory.createUnCheckedBinaryExpression(ExpressionFactoryCreator.getIOperatorFactory()
					.createUnCheckedOperator(operator == null ? "=" : operator.trim()), factory
					.createUnCheckedVariableExpression(columnName(tableFrom, columnFrom), false), factory
					.createUnCheckedVariableExpression(columnName(tableTo, columnTo), false));
		} catch (ConditionException e) {
			// A condition the factory rejects gives null, as if there were none.
			return null;
		}
	}

	private static String columnName(PsqlTable table, PsqlColumn column) {
		// Mapping names win over database names for both the table and the column. With no table,
		// the column name stands alone.
		String name = column.getMappingName() == null ? column.getName() : column.getMappingName();
		return table == null ? name : (table.getMappingName() == null ? table.getName() : table.getMappingName())
				+ "." + name;
	}

	public void setJoinCondition(Object condition) {
		this.joinCondition = condition;
	}

	public boolean isOuterJoin() {
		// UNION_JOIN is not counted as an outer join.
		return (outerJoin & (RIGHT_OUTER_JOIN | FULL_OUTER_JOIN | LEFT_OUTER_JOIN)) != 0;
	}

	public boolean isLeftOuterJoin() {
		return outerJoin == LEFT_OUTER_JOIN;
	}

	public boolean isRightOuterJoin() {
		return outerJoin == RIGHT_OUTER_JOIN;
	}

	public boolean isFullOuterJoin() {
		return outerJoin == FULL_OUTER_JOIN;
	}

	/** True when both ends are the same table of the database, under two correlation names. */
	public boolean isSelfJoin() {
		// The same object on both ends is not a self join. It takes two table objects, one for
		// each correlation name.
		if (tableFrom == null || tableTo == null || tableFrom == tableTo)
			return false;
		// Names, owners and qualifiers compare without case, and null equals only null.
		return same(tableFrom.getName(), tableTo.getName()) && same(tableFrom.getOwner(), tableTo.getOwner())
				&& same(tableFrom.getQualifier(), tableTo.getQualifier());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Marks the join as one whose tables or columns are no longer in the query. */
	public void setNotResolved() {
		notResolved = true;
	}

	public boolean isNotResolved() {
		return notResolved;
	}

	/**
	 * The operator text for this join; see getOperatorString(String, boolean, boolean, boolean,
	 * boolean, boolean).
	 */
	public String getOperatorString(boolean objProtocol) {
		return getOperatorString(operator, objProtocol, isOuterJoin(), sql92, isLeftOuterJoin(), isRightOuterJoin());
	}

	/**
	 * The operator text of a join condition. The object protocol writes equality as "==" and
	 * inequality as "!=". An outer join written in the WHERE clause (not SQL-92) marks the operator
	 * with "*" on the side of the table whose rows are all kept: the condition of a left join is
	 * written with its operands swapped, so its operator is mirrored ("<" becomes ">"), and the
	 * kept table is then on the right for left and right joins ("=*"); a full join gets "*" on both
	 * sides ("*=*").
	 */
	public static String getOperatorString(String operator, boolean objProtocol, boolean outerJoin, boolean sql92,
			boolean leftJoin, boolean rightJoin) {
		// For example, "<" on a left join outside SQL-92 is mirrored to ">" and becomes ">*". "="
		// on a right join gives "=*", and on a full join gives "*=*".
		String op = operator == null ? "=" : operator.trim();
		if (outerJoin && !sql92) {
			if (leftJoin)
				op = mirror(op);
			op = leftJoin || rightJoin ? op + "*" : "*" + op + "*";
		}
		// This runs after the outer-join marks, so a marked operator such as "=*" stays as it is;
		// only a plain "=" or "<>" is rewritten.
		if (objProtocol) {
			if (op.equals("="))
				op = "==";
			else if (op.equals("<>"))
				op = "!=";
		}
		return op;
	}

	private static String mirror(String op) {
		if (op.equals("<"))
			return ">";
		if (op.equals(">"))
			return "<";
		if (op.equals("<="))
			return ">=";
		if (op.equals(">="))
			return "<=";
		return op;
	}

	/**
	 * A copy that refers to the same tables and columns until it is bound to others.
	 */
	public PsqlJoin getCopy() {
		try {
			// The copy is shallow: tables, columns and the condition are shared, and notResolved
			// is copied too. To rebind, use the table and column setters with the table indexes.
			return (PsqlJoin) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
