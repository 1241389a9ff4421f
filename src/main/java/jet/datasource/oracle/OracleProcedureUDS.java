package jet.datasource.oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import jet.datasource.JRUserDataSource;
import jet.datasource.JRUserDataSourceException;

/**
 * A user data source that runs an Oracle stored procedure and gives the result set of its REF
 * CURSOR (see OracleUDS).
 *
 * The parameter is a list of NAME=value settings separated by '&' ("\&" is an '&' inside a
 * value); names are taken without case. DRIVER, URL, USER and PASSWORD give the JDBC connection;
 * OWNER, PROCNAME, SQL, REFCURSORINDEX, OUTPARAMINDEX and PARAMVALUE the call (as OracleUDS reads
 * them); DATEFORMAT, TIMEFORMAT and TIMESTAMPFORMAT the formats of the values of dates and times.
 */
public class OracleProcedureUDS implements JRUserDataSource {
    private Connection connection;
    private OracleUDS uds;

    public OracleProcedureUDS() {
    }

    public ResultSet getResultSet(String param) throws JRUserDataSourceException {
        releaseResultSet();
        Properties props = parseParameter(param);
        try {
            String driver = props.getProperty("DRIVER");
            if (driver != null && driver.length() > 0)
                Class.forName(driver);
            connection = DriverManager.getConnection(props.getProperty("URL"), props.getProperty("USER"),
                    props.getProperty("PASSWORD"));
        } catch (ClassNotFoundException e) {
            throw new JRUserDataSourceException("The JDBC driver is not found: " + e.getMessage());
        } catch (SQLException e) {
            throw new JRUserDataSourceException(e.getMessage());
        }
        uds = new OracleUDS(connection, connection, null);
        String f = props.getProperty("DATEFORMAT");
        if (f != null && f.length() > 0)
            uds.dateFormat = f;
        f = props.getProperty("TIMEFORMAT");
        if (f != null && f.length() > 0)
            uds.timeFormat = f;
        f = props.getProperty("TIMESTAMPFORMAT");
        if (f != null && f.length() > 0)
            uds.timestampFormat = f;
        return uds.getResultSet(props);
    }

    /** Closes the result set, the statement and the connection of the last run. */
    public void releaseResultSet() throws JRUserDataSourceException {
        try {
            if (uds != null)
                uds.close();
            if (connection != null)
                connection.close();
        } catch (SQLException e) {
            throw new JRUserDataSourceException(e.getMessage());
        } finally {
            uds = null;
            connection = null;
        }
    }

    /**
     * The settings of the parameter: NAME=value pairs separated by '&', "\&" standing for an '&'
     * of a value; the names upper-cased, a pair without '=' left out. Other backslashes are kept.
     */
    static Properties parseParameter(String param) {
        Properties props = new Properties();
        if (param == null)
            return props;
        StringBuffer cur = new StringBuffer();
        for (int i = 0; i <= param.length(); i++) {
            char c = i < param.length() ? param.charAt(i) : '&';
            if (c == '\\' && i + 1 < param.length() && param.charAt(i + 1) == '&') {
                cur.append('&');
                i++;
            } else if (c == '&') {
                String pair = cur.toString();
                int eq = pair.indexOf('=');
                if (eq > 0)
                    props.setProperty(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1));
                cur.setLength(0);
            } else
                cur.append(c);
        }
        return props;
    }
}
