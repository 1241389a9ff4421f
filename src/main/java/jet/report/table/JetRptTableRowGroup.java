package jet.report.table;

/**
 * The row part of a table's grid; it comes before the column group.
 */
public class JetRptTableRowGroup extends JetRptTablePartContainer {

	public String getInstancePrefix() {
		return "TableRowGroup";
	}
}
