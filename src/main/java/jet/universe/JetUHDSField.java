package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A field of a table of a hierarchical data source: an element or attribute of the XML, with its
 * SQL type, the format its text is read with, and whether it holds a list of values.
 */
public class JetUHDSField extends JetUResourceField implements JetUDBField, JetUQueriableField {
    public JetString fldName;
    public JetNumber sqlType;
    public JetBoolean array;
    public JetBoolean attribute;

    public JetUHDSField() {
        super();
    }

    /**
     * This constructor leaves array and attribute at their defaults.
     */
    public JetUHDSField(String resourceName, String desc, String fldName, int sqlType) {
        super(resourceName, desc);
        this.fldName.set(fldName);
        this.sqlType.set(sqlType);
    }

    void initProperties() {
        super.initProperties();
        fldName = new JetString(this, "FieldName");
        sqlType = new JetNumber(this, "SQLType");
        array = new JetBoolean(this, "Array");
        attribute = new JetBoolean(this, "Attribute");
    }

    public String getFldName() {
        return fldName.get();
    }

    public int getSqlType() {
        return sqlType.get();
    }

    public String getFormat() {
        // format is a property of the superclass.
        return format.get();
    }

    public boolean isArray() {
        return array.get();
    }

    public boolean isAttribute() {
        return attribute.get();
    }

    /** The full name of the field's table and the field's name, joined by a dot. */
    public String getFullName() {
        Object parent = getParent();
        if (parent instanceof JetUHDSTable)
            return ((JetUHDSTable) parent).getFullName() + "." + getFldName();
        return getFldName();
    }

    public DbColDesc getColDesc() {
        // Precision and scale are always 0, and the descriptor is named by the resource name, not
        // the field name.
        return new DbColDesc(getResourceName(), getSqlType(), 0, 0, 2, isArray());
    }

    public String getInstancePrefix() {
        return "HDSField";
    }
}
