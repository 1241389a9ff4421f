package jet.universe;

import java.util.Vector;

import jet.connect.DbColDesc;
import jet.universe.psql.FileQuery;
import toolkit.db.StmtSelCol;

/**
 * A query of a connection read from an SQL file; its SQL model is a
 * FileQuery.
 */
public class JetUFileQuery extends JetUQueriable {
    /**
     * Null when built with the no-argument constructor; the methods below check for that.
     */
    private FileQuery fileQuery = null;

    public JetUFileQuery() {
        super();
    }

    public JetUFileQuery(String resourceName, FileQuery fileQuery) {
        super(resourceName, "");
        this.fileQuery = fileQuery;
    }

    /**
     * Builds one field per column of the statement, named by the column, as a table view does
     * for its table.
     */
    public void InitAfterCreate() {
        super.InitAfterCreate();
        // With no SQL model or no columns, the query gets no fields.
        Vector cols = fileQuery == null ? null : fileQuery.getColumns();
        for (int i = 0; cols != null && i < cols.size(); i++) {
            StmtSelCol col = (StmtSelCol) cols.elementAt(i);
            // Positions start at 1: the first column of the statement gets index 1. Each field is
            // named by its column, so two columns with the same name give two fields with the same
            // name.
            add(new JetUFileQueryField(col.getName(), "", i + 1, col.getTableName(), new DbColDesc(col.getName(),
                    col.getType(), col.getPrecision(), col.getScale(), col.getNullable(), col.getArray())));
        }
    }

    /** The connection the query belongs to. */
    public JetUConnection getConnection() {
        // Null when the query has no parent; a parent that is not a connection fails the cast.
        return (JetUConnection) getParent();
    }

    public FileQuery getFileQuery() {
        return fileQuery;
    }

    /**
     * The catalog the file query's SQL runs in, or null for the connection's own.
     */
    public String getQualifier() {
        return fileQuery == null ? null : fileQuery.getQualifier();
    }

    /**
     * A file query of the same name and description with a copy of the SQL model, in no
     * connection.
     */
    public JetUFileQuery getCopy() {
        JetUFileQuery copy = new JetUFileQuery(getResourceName(), fileQuery == null ? null : fileQuery.getCopy());
        copy.setDesc(getDesc());
        return copy;
    }

    /**
     * Drops the parameter and formula values the SQL model holds from its
     * last run.
     */
    public void clearMem() {
        // Each of the three collections may be null and is then left alone.
        if (fileQuery == null)
            return;
        if (fileQuery.getParameterValuePairs() != null)
            fileQuery.getParameterValuePairs().clear();
        if (fileQuery.getParameterObjectPairs() != null)
            fileQuery.getParameterObjectPairs().clear();
        if (fileQuery.getFormulaValuePairs() != null)
            fileQuery.getFormulaValuePairs().clear();
    }
}
