package jet.report.table;

/**
 * The footer row of a table, after its last record.
 */
public class JetRptTableFooter extends JetRptTableRowObject {

    public JetRptTableFooter() {
        setObjectType(16777224);
        // Marks the Label property transient, as every table row does.
        initRowObject();
    }

    public String getInstancePrefix() {
        return "TableFooter";
    }
}
