package toolkit.db;

import java.util.Vector;

/**
 * A table or view of a data source: its catalog (qualifier), schema (owner),
 * name and type, and its columns as DbColDesc objects.
 */
public class TableInfo {
    private String qualifierName;
    private String ownerName;
    private String tableName;
    private int tableType;
    /**
     * Starts empty, so a table whose columns were never set still has an empty column list.
     */
    private Vector columns = new Vector();

    public TableInfo(String qualifierName, String ownerName, String tableName, int tableType) {
        this.qualifierName = qualifierName;
        this.ownerName = ownerName;
        this.tableName = tableName;
        this.tableType = tableType;
    }

    public String getQualifierName() {
        return qualifierName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getTableName() {
        return tableName;
    }

    public int getTableType() {
        return tableType;
    }

    public Vector getColumns() {
        return columns;
    }

    public void setColumns(Vector columns) {
        // A null vector is replaced by an empty one, so getColumns never returns null once columns
        // have been set.
        this.columns = columns == null ? new Vector() : columns;
    }
}
