package jet.report.table;

/**
 * A column of a table showing a field of the detail records.
 */
public class JetRptTableDetailColumn extends JetRptTableColumn {

	public JetRptTableDetailColumn() {
	}

	/**
	 * Binds the column to the named data field; the no-argument form leaves it unbound.
	 */
	public JetRptTableDetailColumn(String bindDataName) {
		setBindDataName(bindDataName);
	}

	public String getInstancePrefix() {
		return "TableDetailColumn";
	}

	public int getTableColumnType() {
		return DETAIL_COLUMN;
	}
}
