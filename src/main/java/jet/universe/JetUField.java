package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * A column of a table or view of the catalog. Its resource name is its
 * mapping name in the database; its column name is the name in the table.
 */
public class JetUField extends JetUResourceField implements JetUDBField {
    public JetString colName;
    public JetNumber sqlType;
    public JetNumber precision;
    public JetNumber scale;
    public JetNumber nullable;

    public JetUField() {
        super();
    }

    public JetUField(String resourceName, String desc, DbColDesc col) {
        super(resourceName, desc);
        colName.set(col.colName);
        sqlType.set(col.sqlType);
        precision.set(col.precision);
        scale.set(col.scale);
        nullable.set(col.nullable);
    }

    void initProperties() {
        super.initProperties();
        colName = new JetString(this, "ColumnName");
        sqlType = new JetNumber(this, "SQLType");
        precision = new JetNumber(this, "Precision");
        scale = new JetNumber(this, "Scale");
        nullable = new JetNumber(this, "Nullable");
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

    /**
     * The table or view the column belongs to.
     */
    public JetUTableView getTable() {
        Object parent = getParent();
        return parent instanceof JetUTableView ? (JetUTableView) parent : null;
    }

    public DbColDesc getColDesc() {
        return new DbColDesc(getFldName(), getSqlType(), getPrecision(), getScale(), getNullable());
    }

    /**
     * A copy of the field's properties, in no table.
     */
    public JetUField createNew() {
        JetUField fld = new JetUField();
        JetObject.copyProperties(fld, this);
        return fld;
    }
}
