package jet.universe;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What a JDBC database supports, read from its metadata.
 */
public class JetUJdbcSupportInfo extends JetUSupportInfo {

    /**
     * Reads the product name, the quote character, the extra name
     * characters, the keywords and the types of the database the connection
     * is open to. The type list read before is replaced.
     */
    public void fetchJDBCSupportInfo(Connection con) throws SQLException {
        DatabaseMetaData md = con.getMetaData();
        databaseName.set(md.getDatabaseProductName());
        String quote = md.getIdentifierQuoteString();
        // A space means the database does not quote names.
        quoteChar.set(quote == null || quote.trim().length() == 0 ? "" : quote.trim());
        String extra = md.getExtraNameCharacters();
        // A null from the driver is stored as an empty string, here and for the keywords below.
        extraNameChar.set(extra == null ? "" : extra);
        String keywords = md.getSQLKeywords();
        extraKeywords.set(keywords == null ? "" : keywords);

        // Walks backwards so that a removal does not skip the next child. Children that are not
        // type infos stay.
        for (int i = children.size() - 1; i >= 0; i--)
            if (children.elementAt(i) instanceof JetUJDBCTypeInfo)
                remove((JetUJDBCTypeInfo) children.elementAt(i));
        ResultSet rs = md.getTypeInfo();
        try {
            while (rs.next()) {
                add(new JetUJDBCTypeInfo(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"),
                        rs.getInt("PRECISION"), rs.getBoolean("CASE_SENSITIVE"), rs.getShort("SEARCHABLE")));
            }
        } finally {
            // The old types are already gone at this point, so a read that fails partway leaves
            // only the types read so far.
            rs.close();
        }
    }
}
