package jet.universe.psql;

import java.util.Vector;

import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlTable;
import toolkit.db.QueryIntf;

/**
 * Writes the FROM clause of a query. The joins written in the FROM clause are the SQL-92 outer
 * joins and, when the connection spells inner joins that way (inner join spell type 2), the inner
 * joins; every other join is a condition of the WHERE clause. getJoinedTables gives the tables
 * those joins tie together ("a LEFT OUTER JOIN b ON (a.id = b.id)"), one chain for each group of
 * tables, and getNon_JoinedTables the other tables of the query, each with its correlation name.
 */
public class JoinsImpl {
	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;
	private PsqlQuery query;
	/**
	 * These default to the DbTools values until setSupportInfo gives those of the connection.
	 */
	private String extraNameChar = DbTools.sExtraNameChar;
	private String quoteChar = DbTools.sQuoteChar;
	private String extraKeywords = DbTools.strExtraKeywords;
	private Vector joins = new Vector();

	public JoinsImpl(JetUUniverse universe, String dataSourceName, String queryName) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	/** The query whose tables are written. */
	public void setDbQuery(PsqlQuery query) {
		this.query = query;
	}

	public void setSupportInfo(String extraNameChar, String quoteChar, String extraKeywords) {
		this.extraNameChar = extraNameChar;
		this.quoteChar = quoteChar;
		this.extraKeywords = extraKeywords;
	}

	public void addPsqlJoin(PsqlJoin join) {
		// Null and a join already added, by equals, are dropped, so a join added twice writes its
		// condition once.
		if (join != null && !joins.contains(join))
			joins.addElement(join);
	}

	private int innerJoinSpellType() {
		// Without a universe, a database or a JDBC connection the spell type is -1, and inner
		// joins stay in the WHERE clause.
		if (universe == null)
			return -1;
		JetUDatabase db = dataSourceName == null ? universe.getDatabase() : universe.getDatabase(dataSourceName);
		JetUConnection con = db == null ? null : db.getConnection();
		return con instanceof JetUJDBCConnection ? ((JetUJDBCConnection) con).getInnerJoinSpellType() : -1;
	}

	/** The joins written in the FROM clause, in the order they were added. */
	private Vector fromClauseJoins() {
		int spellType = innerJoinSpellType();
		Vector v = new Vector();
		for (int i = 0; i < joins.size(); i++) {
			PsqlJoin join = (PsqlJoin) joins.elementAt(i);
			// && binds tighter than ||: an SQL-92 outer join, or any inner join when the spell
			// type is 2.
			if (join.isOuterJoin() && join.isSql92() || !join.isOuterJoin() && spellType == 2)
				v.addElement(join);
		}
		return v;
	}

	private int qualifiedNamePattern() {
		// 0 is the pattern used when the query gives no qualified name option.
		return query instanceof QueryIntf ? ((QueryIntf) query).getQlfOpt() : 0;
	}

	/** The table as the FROM clause names it, with its correlation name. */
	private String tableText(PsqlTable table) {
		String qualified = PsqlTable.getQaulifiedName(qualifiedNamePattern(), table.getQualifier(), table.getOwner(),
				table.getName(), table.getMappingName(), extraNameChar, quoteChar, extraKeywords, null);
		String corr = table.getCorrelationName();
		// Without a correlation name the table is named by its qualified name alone.
		if (corr == null || corr.length() == 0)
			return qualified;
		return qualified + " " + DbTools.quotedWhenNeed(corr, extraNameChar, quoteChar, extraKeywords);
	}

	/** A column as a condition names it: by the correlation name of its table, or the table. */
	private String columnText(PsqlTable table, String column) {
		String corr = table.getCorrelationName();
		String prefix = corr == null || corr.length() == 0 ? PsqlTable.getQaulifiedName(qualifiedNamePattern(), table
				.getQualifier(), table.getOwner(), table.getName(), table.getMappingName(), extraNameChar, quoteChar,
				extraKeywords, null) : DbTools.quotedWhenNeed(corr, extraNameChar, quoteChar, extraKeywords);
		return prefix + "." + DbTools.quotedWhenNeed(column, extraNameChar, quoteChar, extraKeywords);
	}

	private String condition(PsqlJoin join) {
		return columnText(join.getTableFrom(), join.getColumnFrom().getName()) + " " + join.getOperator() + " "
				+ columnText(join.getTableTo(), join.getColumnTo().getName());
	}

	/**
	 * The join keyword for adding the table at the far end of the join; a left join seen from its
	 * right table is a right join, and the other way round.
	 */
	private static String keyword(PsqlJoin join, boolean addingTo) {
		if (join.isFullOuterJoin())
			return "FULL OUTER JOIN";
		if (join.isLeftOuterJoin())
			return addingTo ? "LEFT OUTER JOIN" : "RIGHT OUTER JOIN";
		if (join.isRightOuterJoin())
			return addingTo ? "RIGHT OUTER JOIN" : "LEFT OUTER JOIN";
		return "INNER JOIN";
	}

	/**
	 * The tables tied together by the joins written in the FROM clause, one chain for each group
	 * of tables, separated by commas; "" when there are no such joins.
	 */
	public String getJoinedTables() {
		Vector left = fromClauseJoins();
		StringBuffer sb = new StringBuffer();
		// Each pass writes one chain: it starts at the from table of the first join left and ends
		// when no join left touches a placed table.
		while (left.size() > 0) {
			PsqlJoin first = (PsqlJoin) left.elementAt(0);
			Vector placed = new Vector();
			Vector onEnds = new Vector();
			placed.addElement(first.getTableFrom());
			// onEnds runs parallel to placed and holds, for each table, the index in sb of the ')'
			// closing its ON; the first table has no ON, so -1.
			onEnds.addElement(new Integer(-1));
			if (sb.length() > 0)
				sb.append(",");
			sb.append(tableText(first.getTableFrom()));
			boolean added = true;
			while (added) {
				added = false;
				// Stops at the first join that can be placed and rescans from the start, since a
				// newly placed table can make an earlier join placeable.
				for (int i = 0; i < left.size() && !added; i++) {
					PsqlJoin join = (PsqlJoin) left.elementAt(i);
					boolean hasFrom = placed.contains(join.getTableFrom()), hasTo = placed.contains(join.getTableTo());
					if (!hasFrom && !hasTo)
						continue;
					// The table at the far end of the join; when hasFrom is set it is the to
					// table.
					PsqlTable table = hasFrom ? join.getTableTo() : join.getTableFrom();
					StringBuffer on = new StringBuffer(condition(join));
					left.removeElementAt(i);
					// the other joins between the same two tables go in the same ON
					for (int j = left.size() - 1; j >= 0; j--) {
						PsqlJoin other = (PsqlJoin) left.elementAt(j);
						// The same two tables in either direction, compared by identity.
						if (other.getTableFrom() == join.getTableFrom() && other.getTableTo() == join.getTableTo()
								|| other.getTableFrom() == join.getTableTo() && other.getTableTo() == join.getTableFrom()) {
							on.append(" AND ").append(condition(other));
							left.removeElementAt(j);
						}
					}
					if (hasFrom && hasTo) {
						// both tables are already there: the join only narrows the ON of the later of the two
						int k = Math.max(placed.indexOf(join.getTableFrom()), placed.indexOf(join.getTableTo()));
						int at = ((Integer) onEnds.elementAt(k)).intValue();
						if (at >= 0) {
							String more = " AND " + on;
							// Inserted just before the ')' of that ON.
							sb.insert(at, more);
							// Every ON from k on ends at or after the insert and moves by its
							// length; with an end of 40 and a 14-character insert, 40 becomes 54.
							// Earlier ONs end before it and stay.
							for (int m = k; m < onEnds.size(); m++)
								onEnds.setElementAt(new Integer(((Integer) onEnds.elementAt(m)).intValue() + more.length()), m);
						}
					} else {
						// hasFrom tells keyword that the new table is the to table of the join.
						sb.append(" ").append(keyword(join, hasFrom)).append(" ").append(tableText(table));
						sb.append(" ON (").append(on).append(")");
						placed.addElement(table);
						// The index of the ')' just appended.
						onEnds.addElement(new Integer(sb.length() - 1));
					}
					added = true;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The tables of the query that no join of the FROM clause ties in, in the query's order,
	 * separated by commas.
	 */
	public String getNon_JoinedTables() {
		Vector joined = new Vector();
		Vector fromJoins = fromClauseJoins();
		for (int i = 0; i < fromJoins.size(); i++) {
			PsqlJoin join = (PsqlJoin) fromJoins.elementAt(i);
			// Both ends of every join of the FROM clause are written by getJoinedTables.
			joined.addElement(join.getTableFrom());
			joined.addElement(join.getTableTo());
		}
		StringBuffer sb = new StringBuffer();
		// Without a query there are no other tables.
		Vector tables = query == null ? new Vector() : query.getPsqlTablesVector();
		for (int i = 0; i < tables.size(); i++) {
			PsqlTable table = (PsqlTable) tables.elementAt(i);
			if (table == null || joined.contains(table))
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(tableText(table));
		}
		return sb.toString();
	}
}
