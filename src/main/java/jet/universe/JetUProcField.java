/*
 * Describes one column of a stored procedure's result as named properties: initProperties creates
 * them, the constructor fills them from a DbColDesc and a position, and getColDesc builds a
 * DbColDesc back from them.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A column of the result of a stored procedure: its position in the result, its name, the
 * table the database reports for it, and its SQL type with the type's size.
 */
public class JetUProcField extends JetUResourceField implements JetUDBField, JetUQueriableField {
    public JetNumber colIndex;
    public JetString colName;
    public JetString tableName;
    public JetNumber sqlType;
    public JetNumber precision;
    public JetNumber scale;
    public JetNumber nullable;
    public JetBoolean array;

    public JetUProcField() {
        super();
    }

    /**
     * Copies the name, SQL type, precision, scale, nullability and array flag from col; index is
     * the column's position in the result and tableName the table reported for it.
     */
    public JetUProcField(String resourceName, String desc, int index, String tableName, DbColDesc col) {
        super(resourceName, desc);
        colIndex.set(index);
        this.tableName.set(tableName);
        colName.set(col.colName);
        sqlType.set(col.sqlType);
        precision.set(col.precision);
        scale.set(col.scale);
        nullable.set(col.nullable);
        array.set(col.isArray());
    }

    /**
     * Creates each property field; the constructor sets them right after super returns, so they
     * must exist by then.
     */
    void initProperties() {
        super.initProperties();
        colIndex = new JetNumber(this, "ColumnIndex");
        colName = new JetString(this, "ColumnName");
        tableName = new JetString(this, "TableName");
        sqlType = new JetNumber(this, "SQLType");
        precision = new JetNumber(this, "Precision");
        scale = new JetNumber(this, "Scale");
        nullable = new JetNumber(this, "Nullable");
        array = new JetBoolean(this, "Array");
    }

    public int getColIndex() {
        return colIndex.get();
    }

    public String getFldName() {
        return colName.get();
    }

    public String getTableName() {
        return tableName.get();
    }

    public int getSqlType() {
        return sqlType.get();
    }

    public int getPrecision() {
        return precision.get();
    }

    public int getScale() {
        return scale.get();
    }

    public int getNullable() {
        return nullable.get();
    }

    /**
     * Names the descriptor by the resource name rather than colName, and carries the array flag
     * and the column position over.
     */
    public DbColDesc getColDesc() {
        DbColDesc desc = new DbColDesc(getResourceName(), getSqlType(), getPrecision(), getScale(), getNullable(),
                array.get());
        desc.setColIndex(getColIndex());
        return desc;
    }

    public String getInstancePrefix() {
        return "ProcField";
    }
}
