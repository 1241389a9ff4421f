package jet.universe;

import java.util.Vector;

import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/**
 * A field of a query that is a column of one of the query's tables.
 */
public class JetUFldQueryField extends JetUQueryField {

    public JetUFldQueryField() {
        super();
    }

    public JetUFldQueryField(String resourceName, String desc, PsqlSelColumn psqlColumn) {
        super(resourceName, desc, psqlColumn);
    }

    /** The name in the database of the column's table. */
    public String getTableName() {
        PsqlTable table = getPsqlTable();
        return table == null ? null : table.getName();
    }

    /** The correlation name of the column's table in the query, or null. */
    public String getCorrName() {
        PsqlTable table = getPsqlTable();
        return table == null ? null : table.getCorrelationName();
    }

    /**
     * The name the column's table goes by in the query: its correlation name when it has one, else
     * its mapping name.
     */
    public String getTableAlias() {
        PsqlTable table = getPsqlTable();
        if (table == null)
            return null;
        String corr = table.getCorrelationName();
        // A blank correlation name counts as none: "o" gives "o", and "  " gives the mapping name.
        return corr == null || corr.trim().length() == 0 ? table.getMappingName() : corr;
    }

    /** The table or view of the catalog the column's table is, or null. */
    public JetUTableView getTable() {
        PsqlTable table = getPsqlTable();
        JetUDatabase db = getDatabase();
        // Null without a table or without a catalog.
        if (table == null || db == null)
            return null;
        Vector connections = db.getConnections();
        // Connections are searched in order and matched by the table's mapping name; the first
        // connection with such a table or view wins.
        for (int i = 0; i < connections.size(); i++) {
            JetUTableView view = ((JetUConnection) connections.elementAt(i)).GetTableOrViewByResourceName(table
                    .getMappingName());
            if (view != null)
                return view;
        }
        return null;
    }

    public String getInstancePrefix() {
        return "FldQueryField";
    }
}
