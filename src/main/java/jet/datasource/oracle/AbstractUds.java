package jet.datasource.oracle;

import com.mirevo.common.api.JdbcDriversConfig;

import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import oracle.sql.CLOB;

/**
 * What the user data sources that run a stored procedure share: the connections, the
 * properties the data source was given, the callable statement and the result set it gave, the
 * parameters of the procedure (ProcParaInfo by 1-based position, slot 0 unused), the values for
 * its input parameters, the position of the REF CURSOR and of the other output parameters, and
 * the formats the values of dates and times are written in.
 *
 * The input values are given as one text, separated by strParaValueSeparator. A separator inside
 * a value is written strParaValueTranferSymbol ("\,"); before the text is split it becomes
 * strParaValueReplaceSymbol, which becomes the separator again in each value.
 */
public abstract class AbstractUds {
    /** separates the values of PARAMVALUE and the positions of OUTPARAMINDEX */
    protected static final String strParaValueSeparator = ",";
    /** a separator inside a value, as written in the text */
    protected static final String strParaValueTranferSymbol = "\\,";
    /** stands for a separator inside a value while the text is split */
    protected static final String strParaValueReplaceSymbol = "\u0001";

    protected Connection connection;
    protected Connection metaConnection;
    protected JdbcDriversConfig driversConfig;
    protected Properties properties;
    protected CallableStatement callStatement;
    protected ResultSet resultSet;

    protected String owner;
    protected String procName;
    protected String sqlText;
    protected String refCursorIndexText;
    protected int refCursorIndex = -1;
    protected String outParamIndexText;
    protected Vector outParamIndexes = new Vector();
    protected String paramValueText;
    protected Vector paramValues = new Vector();
    protected Vector procParams = new Vector();

    protected String dateFormat = "yyyy-MM-dd";
    protected String timeFormat = "HH:mm:ss";
    protected String timestampFormat = "yyyy-MM-dd HH:mm:ss";

    /** Runs the procedure with the properties and gives the result set of its REF CURSOR. */
    public abstract ResultSet getResultSet(Properties properties) throws jet.datasource.JRUserDataSourceException;

    /** The text with every occurrence of from replaced by to. */
    protected static String decodeSymbols(String text, String from, String to) {
        if (text == null || from == null || from.length() == 0)
            return text;
        StringBuffer sb = new StringBuffer(text.length());
        int start = 0;
        int i;
        while ((i = text.indexOf(from, start)) >= 0) {
            sb.append(text, start, i).append(to);
            start = i + from.length();
        }
        sb.append(text.substring(start));
        return sb.toString();
    }

    /** A temporary CLOB of the connection holding the text (an empty CLOB for null). */
    protected CLOB toClob(String value) throws SQLException, IOException {
        CLOB clob = CLOB.createTemporary(connection, true, CLOB.DURATION_SESSION);
        Writer w = clob.setCharacterStream(1L);
        try {
            if (value != null)
                w.write(value);
        } finally {
            w.close();
        }
        return clob;
    }

    /** The fetch size the configuration gives the driver of the connection; 0 for the driver's own. */
    protected static int getFetchSize(Connection connection, JdbcDriversConfig config) throws SQLException {
        return config == null || connection == null ? 0 : config.getFetchSize(connection);
    }

    /** Closes the result set and the statement of the last run; the connections stay open. */
    public void close() throws SQLException {
        try {
            if (resultSet != null)
                resultSet.close();
        } finally {
            resultSet = null;
            if (callStatement != null)
                callStatement.close();
            callStatement = null;
        }
    }
}
