package jet.report.tabular;

/**
 * The column groups of a tabular (JetRptColumnGroup children).
 */
public class JetRptColumnGroupSet extends JetRptTabularContainer {

	public String getInstancePrefix() {
		return "ColumnGroupSet";
	}
}
