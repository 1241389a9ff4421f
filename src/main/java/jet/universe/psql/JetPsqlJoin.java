package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;

/**
 * The saved form of a join of two tables of a query (PsqlJoin): the tables by their index among
 * the query's tables, the columns by their names in the database, the operator, the kind of outer
 * join (PsqlJoin bits) and whether the join is written in the FROM clause. Resolving the query
 * binds the join to the tables and columns again.
 */
public class JetPsqlJoin extends JetObject {
	public JetString joinName = new JetString(this, "JoinName");
	/**
	 * -1 when the table is not known.
	 */
	public JetNumber tableFrom = new JetNumber(this, "TableFromIndex", -1);
	public JetNumber tableTo = new JetNumber(this, "TableToIndex", -1);
	public JetString columnFrom = new JetString(this, "ColumnFrom");
	public JetString columnTo = new JetString(this, "ColumnTo");
	public JetString operator = new JetString(this, "Operator");
	public JetNumber outerJoin = new JetNumber(this, "OuterJoin");
	public JetBoolean sql92 = new JetBoolean(this, "SQL92");

	public JetPsqlJoin() {
	}

	/** Takes the values of the join of the tables of a query. */
	public void init(PsqlJoin join, Vector tables) {
		joinName.set(join.name);
		// The position among the given tables wins. When the table is null, the list is null or
		// the table is not in it, the join's own stored index is used, so an unbound join keeps
		// the index it was read with.
		int from = join.getTableFrom() == null || tables == null ? -1 : tables.indexOf(join.getTableFrom());
		int to = join.getTableTo() == null || tables == null ? -1 : tables.indexOf(join.getTableTo());
		tableFrom.set(from >= 0 ? from : join.getIndexOfTableFrom());
		tableTo.set(to >= 0 ? to : join.getIndexOfTableTo());
		columnFrom.set(join.getColumnFrom() == null ? null : join.getColumnFrom().getName());
		columnTo.set(join.getColumnTo() == null ? null : join.getColumnTo().getName());
		operator.set(join.getOperator());
		outerJoin.set(join.getOuterJoin());
		sql92.set(join.isSql92());
	}

	/**
	 * The join the saved form gives, with its tables known by index only and its columns by name
	 * only. The version does not change what is read.
	 */
	public PsqlJoin makePsqlJoin(int ver) {
		// Tables are left null. Each column is a bare PsqlColumn carrying only its name, or null
		// when no name was saved.
		PsqlJoin join = new PsqlJoin(null, null, null, column(columnFrom.get()), column(columnTo.get()),
				operator.get());
		String n = joinName.get();
		// An empty saved name reads back as null.
		join.name = n == null || n.length() == 0 ? null : n;
		join.setIndexOfTableFrom(tableFrom.get());
		join.setIndexOfTableTo(tableTo.get());
		join.setOuterJoin(outerJoin.get());
		join.setSql92(sql92.get());
		return join;
	}

	private static PsqlColumn column(String name) {
		if (name == null)
			return null;
		PsqlColumn c = new PsqlColumn();
		c.setName(name);
		return c;
	}

	public String getInstancePrefix() {
		return "PsqlJoin";
	}
}
