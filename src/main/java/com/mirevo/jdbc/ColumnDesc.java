package com.mirevo.jdbc;

import com.mirevo.jdbc.model.Column;
import com.mirevo.jdbc.model.Table;

import jet.connect.DbColDesc;

/**
 * A column of a query over the object data model: the model column, the table it belongs to and
 * where it stands in the result.
 */
public class ColumnDesc extends Column {
    private String tableName;
    private String realColName;
    /**
     * An index of -1 means it has not been assigned yet.
     */
    private int tableIndex = -1;
    private int columnIndex = -1;
    private int tmpColumnIndex = -1;
    private boolean discard;

    public ColumnDesc() {
    }

    /**
     * A description of the model column of the table.
     */
    public ColumnDesc(Column column, Table table) {
        // Type, precision, scale, nullability, currency and accessing path are copied from the
        // model column.
        super(column.getColName(), column.getSqlType(), column.getPrecision(), column.getScale(), column.isNullable(), column.isCurrency());
        setAccessingPath(column.getAccessingPath());
        // The description is parented to the given table.
        setParent(table);
        // The table name is copied here, so a later rename of the table does not show.
        this.tableName = table.getTableName();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The name the query gave the column, or the column name when it gave none.
     */
    public String getRealColName() {
        // Only null falls back. An empty name is returned as it is.
        return realColName == null ? getColName() : realColName;
    }

    public void setRealColName(String realColName) {
        this.realColName = realColName;
    }

    /** The position of the column's table among the tables of the query. */
    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    /** The position of the column among the columns of its table. */
    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /** The position of the column in the result row. */
    public int getTmpColumnIndex() {
        return tmpColumnIndex;
    }

    public void setTmpColumnIndex(int tmpColumnIndex) {
        this.tmpColumnIndex = tmpColumnIndex;
    }

    /** Whether the column is read only for a join and left out of the result. */
    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    public DbColDesc createDbColDesc() {
        // The DbColDesc is named by getRealColName, so buffered results carry the query's name for
        // the column.
        return new DbColDesc(getRealColName(), sqlType, precision, scale, nullable);
    }
}
