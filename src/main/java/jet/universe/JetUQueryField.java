package jet.universe;

import jet.connect.DbColDesc;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/**
 * A field of a catalog query: one selected column of the query's SQL model. Its resource name is
 * the column's mapping name; the name, type and size are those of the column.
 */
public abstract class JetUQueryField extends JetUResourceField implements JetUDBField, JetUQueriableField {
    /** The select column of the query's SQL model; found by the mapping name when not set. */
    public transient PsqlSelColumn psqlColumn;

    public JetUQueryField() {
        super();
    }

    public JetUQueryField(String resourceName, String desc, PsqlSelColumn psqlColumn) {
        super(resourceName, desc);
        this.psqlColumn = psqlColumn;
    }

    /** The query the field belongs to, or null when it is in none. */
    public JetUQuery getQuery() {
        Object parent = getParent();
        return parent instanceof JetUQuery ? (JetUQuery) parent : null;
    }

    public PsqlSelColumn getPsqlSelColumn() {
        // Looked up by the field's resource name among the model's select columns. If there is no
        // query, no model or no match, it stays null and is looked up again on the next call.
        if (psqlColumn == null) {
            JetUQuery query = getQuery();
            if (query != null && query.getPsqlQuery() != null)
                psqlColumn = PsqlSelColumn.getSelColByMappingName(query.getPsqlQuery().getSelColsVector(),
                        getResourceName());
        }
        return psqlColumn;
    }

    public String getFldName() {
        // This and the getters below need a select column; with none found they throw
        // NullPointerException.
        return getPsqlSelColumn().getName();
    }

    public int getSqlType() {
        return getPsqlSelColumn().getType();
    }

    public int getPrecision() {
        return getPsqlSelColumn().getPrecision();
    }

    public int getScale() {
        return getPsqlSelColumn().getScale();
    }

    public int getNullable() {
        return getPsqlSelColumn().getNullable();
    }

    /** The table of the column in the query, or null for a computed column. */
    protected PsqlTable getPsqlTable() {
        // Null for a computed column, which has no table.
        return getPsqlSelColumn().getPsqlTable();
    }

    public DbColDesc getColDesc() {
        PsqlSelColumn col = getPsqlSelColumn();
        DbColDesc desc = new DbColDesc(getResourceName(), col.getType(), col.getPrecision(), col.getScale(),
                col.getNullable(), col.getArray());
        JetUQuery query = getQuery();
        if (query != null)
            desc.setColIndex(query.getFields().indexOf(this));
        return desc;
    }
}
