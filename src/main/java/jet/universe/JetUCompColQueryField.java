package jet.universe;

import toolkit.db.PsqlSelColumn;

/**
 * A field of a query that is a computed column: an SQL expression of the query.
 */
public class JetUCompColQueryField extends JetUQueryField {

    public JetUCompColQueryField() {
        super();
    }

    public JetUCompColQueryField(String resourceName, String desc, PsqlSelColumn psqlColumn) {
        super(resourceName, desc, psqlColumn);
    }

    /** The SQL expression of the column. */
    public String getExpression() {
        // Read from the select column on every call, never kept, so it follows that column's
        // current expression.
        return getPsqlSelColumn().getExpressionOfCompCol();
    }

    public String getInstancePrefix() {
        return "CompColQueryField";
    }
}
