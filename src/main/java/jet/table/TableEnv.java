package jet.table;

import jet.report.table.JetRptNewTable;
import jet.rptengine.creator.ExecuteEnv;

/**
 * The environment a table is laid out in: the one of the container holding the table, for the
 * table.
 */
public class TableEnv extends ExecuteEnv {
	private JetRptNewTable table;

	/**
	 * The environment is built from the container's env through the super constructor; the table
	 * is only kept for getTable.
	 */
	public TableEnv(ExecuteEnv env, JetRptNewTable table) {
		super(env);
		this.table = table;
	}

	public JetRptNewTable getTable() {
		return table;
	}
}
