package jet.report;

import jet.controls.JetString;

/**
 * One sort key of a data component, set by the user while viewing: a column and its order,
 * "ASCENDING" or "DESCENDING".
 */
public class JetRptSort extends JetRptObject {

    public static final String ASCENDING = "ASCENDING";
    public static final String DESCENDING = "DESCENDING";

    public JetString column;
    public JetString order;

    public JetRptSort() {
        column = new JetString(this, "Column");
        // A new key sorts ascending until an order is set.
        order = new JetString(this, "Order", ASCENDING);
    }

    public String getInstancePrefix() {
        return "Sort";
    }

    public String getColumn() {
        return column.get();
    }

    public void setColumn(String name) {
        column.set(name);
    }

    public String getOrder() {
        return order.get();
    }

    public void setOrder(String value) {
        order.set(value);
    }

    public boolean isAsc() {
        // Anything but DESCENDING, in any case, counts as ascending, null and unknown orders
        // included.
        return !DESCENDING.equalsIgnoreCase(getOrder());
    }
}
