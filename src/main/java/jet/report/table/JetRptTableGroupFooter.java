package jet.report.table;

/**
 * The footer row of a group of a table.
 */
public class JetRptTableGroupFooter extends JetRptTableRowObject {

    public JetRptTableGroupFooter() {
        setObjectType(16777222);
        // Marks the Label property transient, like every table row.
        initRowObject();
    }

    public String getInstancePrefix() {
        return "TableGroupFooter";
    }
}
