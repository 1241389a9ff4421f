package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * A column of a table or view of the catalog. Its resource name is its
 * mapping name in the database; its column name is the name in the table.
 */
public class JetUField extends JetUResourceField implements JetUDBField {
    /**
     * Left without initializers: the constructor sets them right after super(), so initProperties
     * must have built them by then, and an initializer would run after super() and replace them.
     */
    public JetString colName;
    public JetNumber sqlType;
    public JetNumber precision;
    public JetNumber scale;
    public JetNumber nullable;
    public JetBoolean array;

    public JetUField() {
        super();
    }

    public JetUField(String resourceName, String desc, DbColDesc col) {
        super(resourceName, desc);
        // The column descriptor must not be null.
        colName.set(col.colName);
        sqlType.set(col.sqlType);
        precision.set(col.precision);
        scale.set(col.scale);
        nullable.set(col.nullable);
        array.set(col.isArray());
    }

    void initProperties() {
        super.initProperties();
        colName = new JetString(this, "ColumnName");
        sqlType = new JetNumber(this, "SQLType");
        precision = new JetNumber(this, "Precision");
        scale = new JetNumber(this, "Scale");
        nullable = new JetNumber(this, "Nullable");
        array = new JetBoolean(this, "Array");
    }

    public String getFldName() {
        return colName.get();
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

    public boolean getArray() {
        return array.get();
    }

    /**
     * The table or view the column belongs to.
     */
    public JetUTableView getTable() {
        Object parent = getParent();
        // Null when the parent is not a table or view.
        return parent instanceof JetUTableView ? (JetUTableView) parent : null;
    }

    /**
     * The name in the database of the field's table, or null when the field is in no table.
     */
    public String getTableName() {
        JetUTableView table = getTable();
        return table == null ? null : table.getTableName();
    }

    /**
     * The resource name of the connection that holds the field's table, or null when the field
     * is in no table of a connection.
     */
    public String getConnectionName() {
        JetUTableView table = getTable();
        // The connection is the table's parent; any other parent gives null.
        Object connection = table == null ? null : table.getParent();
        return connection instanceof JetUConnection ? ((JetUConnection) connection).getResourceName() : null;
    }

    public DbColDesc getColDesc() {
        return new DbColDesc(getFldName(), getSqlType(), getPrecision(), getScale(), getNullable());
    }

    /**
     * A copy of the field's properties, in no table.
     */
    public JetUField createNew() {
        JetUField fld = new JetUField();
        // The copy has no parent, so its getTable and getConnectionName give null until it is
        // added to a table.
        JetObject.copyProperties(fld, this);
        return fld;
    }
}
