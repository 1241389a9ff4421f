package jet.universe;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * A column of a table shown in the prejoins editor; columnName is the column's name.
 */
public class JetUColumnInfo extends JetObject {
    /**
     * The property is registered on this object under the name "ColumnName".
     */
    public JetString columnName = new JetString(this, "ColumnName");

    public JetUColumnInfo() {
    }

    public String getInstancePrefix() {
        return "ColumnInfo";
    }
}
