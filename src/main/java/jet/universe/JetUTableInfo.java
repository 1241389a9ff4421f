package jet.universe;

import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A table shown in the prejoins editor, with its place and size there; its children are its
 * JetUColumnInfo columns.
 */
public class JetUTableInfo extends JetUTreeNode {
    public JetString tableName = new JetString(this, "TableName");
    public JetNumber x = new JetNumber(this, "X");
    public JetNumber y = new JetNumber(this, "Y");
    public JetNumber width = new JetNumber(this, "Width");
    public JetNumber height = new JetNumber(this, "Height");

    /**
     * Takes no arguments; the name, place and size are set through the properties afterwards.
     */
    public JetUTableInfo() {
    }

    public String getInstancePrefix() {
        return "TableInfo";
    }
}
