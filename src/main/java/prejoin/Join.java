package prejoin;

/**
 * A join of two tables: a column of the first compared with a column of the second. The outer
 * join type uses the bits of the catalog's prejoins: 0 inner, 1 right outer, 2 full outer, 4 left
 * outer, 8 union.
 */
public class Join {
	private String fromTable, fromColumn, operator, toTable, toColumn;
	private int outerJoinType;
	private boolean sql92;

	public Join(String fromTable, String fromColumn, String operator, String toTable, String toColumn,
			int outerJoinType, boolean sql92) {
		this.fromTable = fromTable;
		this.fromColumn = fromColumn;
		this.operator = operator;
		this.toTable = toTable;
		this.toColumn = toColumn;
		this.outerJoinType = outerJoinType;
		this.sql92 = sql92;
	}

	public String getFromTable() {
		return fromTable;
	}

	public String getFromColumn() {
		return fromColumn;
	}

	public String getOperator() {
		return operator;
	}

	public String getToTable() {
		return toTable;
	}

	public String getToColumn() {
		return toColumn;
	}

	public int getOuterJoinType() {
		return outerJoinType;
	}

	public boolean isSQL92() {
		return sql92;
	}

	/** Two joins are equal when they join the same columns the same way. */
	public boolean equals(Object o) {
		if (!(o instanceof Join))
			return false;
		Join j = (Join) o;
		// Direction counts: A.x = B.y and B.y = A.x are different joins. So are the same columns
		// with another operator, outer join type or SQL-92 flag.
		return same(fromTable, j.fromTable) && same(fromColumn, j.fromColumn) && same(operator, j.operator)
				&& same(toTable, j.toTable) && same(toColumn, j.toColumn) && outerJoinType == j.outerJoinType
				&& sql92 == j.sql92;
	}

	public int hashCode() {
		// The hash uses only the names and the operator, which equal joins share, so equal joins
		// hash alike; null parts read as "null".
		return (fromTable + "." + fromColumn + operator + toTable + "." + toColumn).hashCode();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
