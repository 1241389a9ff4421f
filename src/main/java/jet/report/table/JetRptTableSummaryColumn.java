package jet.report.table;

/**
 * A column of a table showing a summary of a field.
 */
public class JetRptTableSummaryColumn extends JetRptTableColumn {

	public JetRptTableSummaryColumn() {
	}

	/**
	 * Binds the summary to the named data field; the no-argument form leaves it unbound.
	 */
	public JetRptTableSummaryColumn(String bindDataName) {
		setBindDataName(bindDataName);
	}

	public String getInstancePrefix() {
		return "TableSummaryColumn";
	}

	public int getTableColumnType() {
		return SUMMARY_COLUMN;
	}
}
