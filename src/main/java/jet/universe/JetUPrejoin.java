package jet.universe;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * A join of two tables that the catalog offers before any query uses it: a column of one table
 * compared with a column of the other.
 */
public class JetUPrejoin extends JetObject implements Prejoin {
    public JetString tableFrom = new JetString(this, "TableFrom");
    public JetString columnFrom = new JetString(this, "ColumnFrom");
    public JetString tableTo = new JetString(this, "TableTo");
    public JetString columnTo = new JetString(this, "ColumnTo");
    /**
     * The operator starts as "=".
     */
    public JetString operator = new JetString(this, "Operator", "=");
    public JetNumber outerJoin = new JetNumber(this, "OuterJoin");
    public JetBoolean isSQL92 = new JetBoolean(this, "IsSQL92");

    public JetUPrejoin() {
    }

    /**
     * sameJoins() in JetUPrejoins compares these seven strings one by one. A property missing from
     * this array is ignored when two joins are compared.
     */
    public String[] getJoinInfo() {
        return new String[] { tableFrom.get(), columnFrom.get(), tableTo.get(), columnTo.get(), operator.get(),
                String.valueOf(isSQL92.get()), String.valueOf(outerJoin.get()) };
    }

    /** Whether the join uses the table at either end. */
    public boolean uses(String tableName) {
        // Case-sensitive match on either end. A null name throws.
        return tableName.equals(tableFrom.get()) || tableName.equals(tableTo.get());
    }

    public String getInstancePrefix() {
        return "Prejoin";
    }
}
