package jet.report.table;

import jet.controls.JetNumber;

/**
 * The detail row of a table, repeated for each record. With ItemsPerBlock set, the records
 * are cut into blocks of that many and only the block CurrentBlockIndex is shown.
 */
public class JetRptTableDetail extends JetRptTableRowObject {

    public JetNumber itemsPerBlock;
    public JetNumber currentBlockIndex;

    public JetRptTableDetail() {
        // The default of -1 leaves blocks off, so every record is shown.
        itemsPerBlock = new JetNumber(this, "ItemsPerBlock", -1);
        currentBlockIndex = new JetNumber(this, "CurrentBlockIndex", 0);
        setObjectType(16777221);
        // initRowObject runs after the object type is set, in the same order every row class here
        // uses.
        initRowObject();
    }

    public String getInstancePrefix() {
        return "TableDetail";
    }
}
