package toolkit.db;

import java.util.Vector;

/**
 * What the data engine asks of a query model: its name, the qualified name option its tables are
 * written with, and the links of its tables.
 */
public interface QueryIntf {

	/** The qualified name option: 0 the table name alone, 1 owner.table, 2 qualifier.owner.table. */
	public int getQlfOpt();

	/** The links of the query's tables, as jet.connect.DbTableLink objects. */
	public Vector getTableLinksVector();

	/** The name of the query. */
	public String toName();
}
