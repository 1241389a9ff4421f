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
        // Each call first closes the statement and connection of the previous run.
        releaseResultSet();
        Properties props = parseParameter(param);
        try {
            String url = props.getProperty("URL");
            String driver = props.getProperty("DRIVER");
            String user = props.getProperty("USER");
            String password = props.getProperty("PASSWORD");
            // A URL in the parameter takes precedence over the given connection. The given
            // connection is never closed here, because connection stays null on this branch.
            if ((url == null || url.length() == 0) && givenConnection != null) {
                // Without a URL in the parameter, the connection the engine set is used.
                uds = new OracleUDS(givenConnection, givenConnection, null);
            } else {
                if (url == null || url.length() == 0) {
                    // Else the runtime connection, then the catalog's connection.
                    url = runtimeUrl != null ? runtimeUrl : catalogUrl;
                    // Driver, user and password come from the same source as the URL, so runtime
                    // and catalog settings are never mixed.
                    driver = runtimeUrl != null ? runtimeDriver : catalogDriver;
                    user = runtimeUrl != null ? runtimeUser : catalogUser;
                    password = runtimeUrl != null ? runtimePassword : catalogPassword;
                }
                // Loading the class lets a driver that registers itself in its static initializer
                // reach DriverManager.
                if (driver != null && driver.length() > 0)
                    Class.forName(driver);
                // url is still null when no source gives one; DriverManager then fails with an
                // SQLException.
                connection = DriverManager.getConnection(url, user, password);
            }
        } catch (ClassNotFoundException e) {
            throw new JRUserDataSourceException("The JDBC driver is not found: " + e.getMessage());
        } catch (SQLException e) {
            throw new JRUserDataSourceException(e.getMessage());
        }
        // uds is already set only on the given-connection branch; otherwise it wraps the
        // connection just opened.
        if (uds == null)
            uds = new OracleUDS(connection, connection, null);
        String f = props.getProperty("DATEFORMAT");
        // An empty format is ignored, and the default of OracleUDS stays.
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

    private Connection givenConnection;
    private String runtimeUrl, runtimeDriver, runtimeUser, runtimePassword;
    private String catalogUrl, catalogDriver, catalogUser, catalogPassword;
    private String jdbcDriversConfig;

    /** The connection the report runs on, used when the parameter gives no URL; not closed here. */
    public void setConnection(Connection con) {
        givenConnection = con;
    }

    /** The connection the report is told to run on, used when the parameter gives no URL. */
    public void setRuntimeConnectionInfo(String url, String driver, String user, String password) {
        runtimeUrl = url;
        runtimeDriver = driver;
        runtimeUser = user;
        runtimePassword = password;
    }

    /** The catalog's connection, used when neither the parameter nor the runtime gives a URL. */
    public void setCatalogConnectionInfo(String url, String driver, String user, String password) {
        catalogUrl = url;
        catalogDriver = driver;
        catalogUser = user;
        catalogPassword = password;
    }

    public void setJdbcDriversConfig(String config) {
        jdbcDriversConfig = config;
    }

    /** Closes the result set, the statement and the connection of the last run. */
    public void releaseResultSet() throws JRUserDataSourceException {
        try {
            if (uds != null)
                uds.close();
            // connection is null when the given connection was used, so that connection stays
            // open.
            if (connection != null)
                connection.close();
        } catch (SQLException e) {
            throw new JRUserDataSourceException(e.getMessage());
        } finally {
            // Cleared even when a close fails, so the next run starts without them.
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
        // The loop runs one step past the end with a made-up '&', so the last pair is stored
        // without a trailing '&'.
        for (int i = 0; i <= param.length(); i++) {
            char c = i < param.length() ? param.charAt(i) : '&';
            // Only "\&" is unescaped. "A=1\&2&B=3" gives A as "1&2" and B as "3"; a backslash
            // before any other character is kept.
            if (c == '\\' && i + 1 < param.length() && param.charAt(i + 1) == '&') {
                cur.append('&');
                i++;
            } else if (c == '&') {
                String pair = cur.toString();
                int eq = pair.indexOf('=');
                // eq > 0 drops pairs with an empty name such as "=x". Values are not trimmed, and
                // a later name replaces an earlier one.
                if (eq > 0)
                    props.setProperty(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1));
                cur.setLength(0);
            } else
                cur.append(c);
        }
        return props;
    }
}
