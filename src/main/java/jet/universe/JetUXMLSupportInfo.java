package jet.universe;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Vector;

/**
 * What an XML source (an XML or web service connection) supports. It is not read from a
 * database: names are quoted with '"' and have no extra characters or keywords, and the types are
 * the SQL types the values of XML are read as, all case sensitive and searchable. Types kept as
 * children (JetUJDBCTypeInfo) take the place of these.
 */
public class JetUXMLSupportInfo extends JetUSupportInfo {

    /**
     * Each entry is a type name with its java.sql.Types code. getTypeInfo gives the types in this
     * order.
     */
    private static final Object[][] TYPES = {
        { "VARCHAR", new Integer(Types.VARCHAR) },
        { "CHAR", new Integer(Types.CHAR) },
        { "BIT", new Integer(Types.BIT) },
        { "BOOLEAN", new Integer(Types.BOOLEAN) },
        { "SMALLINT", new Integer(Types.SMALLINT) },
        { "INTEGER", new Integer(Types.INTEGER) },
        { "BIGINT", new Integer(Types.BIGINT) },
        { "REAL", new Integer(Types.REAL) },
        { "DOUBLE", new Integer(Types.DOUBLE) },
        { "DECIMAL", new Integer(Types.DECIMAL) },
        { "NUMERIC", new Integer(Types.NUMERIC) },
        { "DATE", new Integer(Types.DATE) },
        { "TIME", new Integer(Types.TIME) },
        { "TIMESTAMP", new Integer(Types.TIMESTAMP) },
        { "ARRAY", new Integer(Types.ARRAY) },
    };

    public JetUXMLSupportInfo() {
        // Every new instance is named "XML", whatever it is later added to.
        databaseName.set("XML");
    }

    public Vector getTypeInfo() {
        Vector kept = super.getTypeInfo();
        // Kept types replace the whole built-in list; the two are never merged.
        if (!kept.isEmpty())
            return kept;
        // A new list and new type objects are made on each call, so changing them does not change
        // this object.
        Vector v = new Vector(TYPES.length);
        for (int i = 0; i < TYPES.length; i++)
            v.addElement(new JetUJDBCTypeInfo((String) TYPES[i][0], ((Integer) TYPES[i][1]).intValue(), 0, true,
                    DatabaseMetaData.typeSearchable));
        return v;
    }

    public String getInstancePrefix() {
        return "XMLSupportInfo";
    }
}
