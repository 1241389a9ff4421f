/*
 * Holds one entry of a data source's type list as named properties: the type name, its
 * java.sql.Types code, precision, case sensitivity and how it can be searched.
 */
package jet.universe;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * One type of a data source, as DatabaseMetaData.getTypeInfo() reports it.
 */
public class JetUJDBCTypeInfo extends JetUTreeNode {
    public JetString TypeName = new JetString(this, "TypeName");
    public JetNumber DataType = new JetNumber(this, "DataType");
    public JetNumber Precision = new JetNumber(this, "Precision");
    public JetBoolean CaseSensitive = new JetBoolean(this, "CaseSensitive");
    public JetNumber Searchable = new JetNumber(this, "Searchable");

    public JetUJDBCTypeInfo() {
    }

    /**
     * JetUJdbcSupportInfo makes one of these from each row of the metadata type list.
     */
    public JetUJDBCTypeInfo(String typeName, int dataType, int precision, boolean caseSensitive, int searchable) {
        TypeName.set(typeName);
        DataType.set(dataType);
        Precision.set(precision);
        CaseSensitive.set(caseSensitive);
        Searchable.set(searchable);
    }
}
